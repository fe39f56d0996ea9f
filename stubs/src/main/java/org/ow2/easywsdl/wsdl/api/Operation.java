/* Stand-in for the WSDL library (not depended on): an operation of a wsdl:portType. */
package org.ow2.easywsdl.wsdl.api;

import javax.xml.namespace.QName;

public class Operation {

    private final QName qname;

    Operation(final QName qname) {
        this.qname = qname;
    }

    public QName getQName() {
        return qname;
    }
}
