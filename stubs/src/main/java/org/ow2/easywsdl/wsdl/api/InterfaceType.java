/* Stand-in for the WSDL library (not depended on): a wsdl:portType. */
package org.ow2.easywsdl.wsdl.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class InterfaceType {

    private final QName qname;
    private final List<Operation> operations = new ArrayList<Operation>();

    InterfaceType(final QName qname, final Element element, final String tns) {
        this.qname = qname;
        for (final Element e : Description.children(element, Description.WSDL, "operation")) {
            operations.add(new Operation(new QName(tns, e.getAttribute("name"))));
        }
    }

    public QName getQName() {
        return qname;
    }

    public List<Operation> getOperations() {
        return operations;
    }
}
