/* Stand-in for the OpenSuit web framework (not served): a file uploaded with a multipart request. */
package org.ow2.opensuit.core.impl.multiparts;

import java.io.IOException;
import java.io.InputStream;

public interface IFileUploadPart {

    String getFileName();

    InputStream getFileInputStream() throws IOException;
}
