/* Stand-in for the WSDL library (not depended on): a wsdl:binding. */
package org.ow2.easywsdl.wsdl.api;

import org.w3c.dom.Element;

public class Binding {

    static final String SOAP11 = "http://schemas.xmlsoap.org/wsdl/soap/";
    static final String SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

    private final Description description;
    private final Element element;

    Binding(final Description description, final Element element) {
        this.description = description;
        this.element = element;
    }

    /** "1.1" or "1.2" after the binding's soap:binding element, null for any other binding. */
    public String getSoapVersion() {
        if (!Description.children(element, SOAP11, "binding").isEmpty()) {
            return "1.1";
        }
        return Description.children(element, SOAP12, "binding").isEmpty() ? null : "1.2";
    }

    /** The portType named by the binding's type, or null when the description has none. */
    InterfaceType getInterface() {
        return description.interfaceType(Description.qname(element, element.getAttribute("type")));
    }
}
