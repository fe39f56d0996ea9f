/*
 * Carries one endpoint's owning component, server, name and type, along with its qualified service
 * and interface names. It is built either field by field through the setters or all at once by the
 * six-argument constructor.
 */
package org.ow2.petals.tools.webconsole.to;

/**
 * An endpoint registered on a server. The service and interface names are in the "{namespace}local"
 * form.
 */
public class EndPointTO {

    private String component;

    private String interfaceName;

    private String name;

    private String server;

    private String service;

    private String type;

    /**
     * Leaves every field null so that the setters can fill them.
     */
    public EndPointTO() {
    }

    /**
     * Arguments follow field order: component, interfaceName, name, server, service, type, as in
     * ("bc1", "{urn:demo}Itf", "ep1", "srv0", "{urn:demo}Svc", type). No value is checked, so
     * swapped strings pass silently.
     */
    public EndPointTO(final String component, final String interfaceName, final String name, final String server,
            final String service, final String type) {
        this.component = component;
        this.interfaceName = interfaceName;
        this.name = name;
        this.server = server;
        this.service = service;
        this.type = type;
    }

    public String getComponent() {
        return this.component;
    }

    public void setComponent(final String component) {
        this.component = component;
    }

    public String getInterfaceName() {
        return this.interfaceName;
    }

    public void setInterfaceName(final String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(final String server) {
        this.server = server;
    }

    public String getService() {
        return this.service;
    }

    public void setService(final String service) {
        this.service = service;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
