/* Stand-in for the WSDL library (not depended on): gives back a description's DOM document. */
package org.ow2.easywsdl.wsdl.api;

import org.w3c.dom.Document;

public class WSDLWriter {

    /** The description's main document, with the changes made through the API. */
    public Document getDocument(final Description description) {
        return description.getDocument();
    }
}
