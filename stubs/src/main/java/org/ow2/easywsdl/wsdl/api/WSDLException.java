/* Stand-in for the WSDL library (not depended on): failure to read or resolve a WSDL. */
package org.ow2.easywsdl.wsdl.api;

public class WSDLException extends Exception {

    private static final long serialVersionUID = 1L;

    public WSDLException(final String message) {
        super(message);
    }

    public WSDLException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public WSDLException(final Throwable cause) {
        super(cause);
    }
}
