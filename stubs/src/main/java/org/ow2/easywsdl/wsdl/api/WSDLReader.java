/* Stand-in for the WSDL library (not depended on): reads WSDL 1.1 documents and their imports. */
package org.ow2.easywsdl.wsdl.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * Every WSDLException thrown here wraps, as its cause, a WSDLException whose cause is the original
 * failure: a WSDLImportException for an import that can't be read, the parser's error otherwise.
 */
public class WSDLReader {

    /**
     * An IOException when the URL itself can't be read. URISyntaxException is declared for the
     * callers that handle it; nothing here raises it.
     */
    public Description read(final URL url) throws WSDLException, IOException, URISyntaxException {
        try {
            return new Description(Description.parse(url.toString()));
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw failure(e);
        }
    }

    /** Relative imports are resolved against the document's documentURI. */
    public Description read(final Document document) throws WSDLException {
        try {
            return new Description(document);
        } catch (final Exception e) {
            throw failure(e);
        }
    }

    private static WSDLException failure(final Exception e) {
        return new WSDLException("Cannot read the WSDL: " + e.getMessage(), new WSDLException(e.getMessage(), e));
    }
}
