package org.ow2.petals.tools.webconsole.services.rmiinjector.model;

/**
 * A named property of an exchange or of a normalized message.
 */
public class Property {

    /**
     * Both fields start null and are passed as they are as the property's name and value.
     */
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
