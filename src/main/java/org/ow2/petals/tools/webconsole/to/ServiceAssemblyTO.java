package org.ow2.petals.tools.webconsole.to;

/**
 * A service assembly deployed on a server, with its state.
 */
public class ServiceAssemblyTO {

    /**
     * Name and state are free text; nothing here checks them.
     */
    private String name;

    private String state;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getState() {
        return this.state;
    }

    public void setState(final String state) {
        this.state = state;
    }
}
