/* Stand-in for the WSDL library (not depended on): a wsdl:service and its ports. */
package org.ow2.easywsdl.wsdl.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class Service {

    private final QName qname;
    private final List<Endpoint> endpoints = new ArrayList<Endpoint>();

    Service(final Description description, final QName qname, final Element element) {
        this.qname = qname;
        for (final Element port : Description.children(element, Description.WSDL, "port")) {
            endpoints.add(new Endpoint(description, port));
        }
    }

    public QName getQName() {
        return qname;
    }

    public List<Endpoint> getEndpoints() {
        return endpoints;
    }

    /** The portType of the first port whose binding resolves to one. */
    public InterfaceType getInterface() throws WSDLException {
        for (final Endpoint endpoint : endpoints) {
            final Binding binding = endpoint.getBinding();
            if (binding != null && binding.getInterface() != null) {
                return binding.getInterface();
            }
        }
        throw new WSDLException("No port of the service " + qname + " leads through its binding to a portType");
    }
}
