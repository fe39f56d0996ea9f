/* Stand-in for the WSDL library (not depended on): a wsdl:import that can't be read. */
package org.ow2.easywsdl.wsdl.api;

public class WSDLImportException extends WSDLException {

    private static final long serialVersionUID = 1L;

    public WSDLImportException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
