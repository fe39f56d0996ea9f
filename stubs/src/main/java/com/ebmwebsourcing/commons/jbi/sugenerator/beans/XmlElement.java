/* Stand-in for the JBI SU generator library (not depended on): a component-specific element of an SU. */
package com.ebmwebsourcing.commons.jbi.sugenerator.beans;

public class XmlElement {

    /** Prefixed element name, such as "soap:address". */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
