/* Stand-in for the JBI SU generator library (not depended on): what a service assembly's descriptor holds. */
package com.ebmwebsourcing.commons.jbi.sugenerator.beans;

import java.util.ArrayList;
import java.util.List;

public class SaBean {

    private String saName, description;
    private List<SuBeanForSa> sus = new ArrayList<SuBeanForSa>();

    public String getSaName() {
        return saName;
    }

    public void setSaName(final String saName) {
        this.saName = saName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public List<SuBeanForSa> getSus() {
        return sus;
    }

    public void setSus(final List<SuBeanForSa> sus) {
        this.sus = sus;
    }
}
