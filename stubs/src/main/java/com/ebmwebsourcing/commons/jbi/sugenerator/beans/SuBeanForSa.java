/* Stand-in for the JBI SU generator library (not depended on): a service unit's entry in an SA. */
package com.ebmwebsourcing.commons.jbi.sugenerator.beans;

public class SuBeanForSa {

    private String suName, description, zipArtifact, componentName;

    public SuBeanForSa(final SuBean suBean) {
        this.suName = suBean.suName;
        this.description = suBean.description;
        this.zipArtifact = suBean.zipArtifact;
        this.componentName = suBean.componentName;
    }

    public String getSuName() {
        return suName;
    }

    public void setSuName(final String suName) {
        this.suName = suName;
    }

    public String getDescription() {
        return description;
    }

    public String getZipArtifact() {
        return zipArtifact;
    }

    public void setZipArtifact(final String zipArtifact) {
        this.zipArtifact = zipArtifact;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(final String componentName) {
        this.componentName = componentName;
    }
}
