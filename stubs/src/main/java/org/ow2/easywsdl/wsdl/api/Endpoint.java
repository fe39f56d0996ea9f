/* Stand-in for the WSDL library (not depended on): a wsdl:port. */
package org.ow2.easywsdl.wsdl.api;

import org.w3c.dom.Element;

public class Endpoint {

    private final Description description;
    private final Element port;

    Endpoint(final Description description, final Element port) {
        this.description = description;
        this.port = port;
    }

    public String getName() {
        return port.getAttribute("name");
    }

    /** The port's binding, or null when the description has no binding of that name. */
    public Binding getBinding() {
        final Element binding = description.binding(Description.qname(port, port.getAttribute("binding")));
        return binding == null ? null : new Binding(description, binding);
    }

    /** Rewrites the location of the port's SOAP 1.1 or 1.2 address. */
    public void setAddress(final String address) {
        for (final Element e : Description.children(port, null, "address")) {
            if (Binding.SOAP11.equals(e.getNamespaceURI()) || Binding.SOAP12.equals(e.getNamespaceURI())) {
                e.setAttribute("location", address == null ? "" : address);
            }
        }
    }
}
