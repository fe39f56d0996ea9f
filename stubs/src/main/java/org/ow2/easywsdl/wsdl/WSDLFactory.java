/* Stand-in for the WSDL library (not depended on): entry point handing out readers and writers. */
package org.ow2.easywsdl.wsdl;

import org.ow2.easywsdl.wsdl.api.WSDLReader;
import org.ow2.easywsdl.wsdl.api.WSDLWriter;

public class WSDLFactory {

    public static WSDLFactory newInstance() {
        return new WSDLFactory();
    }

    public WSDLReader newWSDLReader() {
        return new WSDLReader();
    }

    public WSDLWriter newWSDLWriter() {
        return new WSDLWriter();
    }
}
