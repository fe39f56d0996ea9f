/* Stand-in for the RMI injection library's stream forker: reads a stream fully and hands out two
 * independent streams over the same bytes. */
package org.objectweb.petals.tools.rmi.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamForker {

    private final byte[] bytes;

    public InputStreamForker(final InputStream in) throws IOException {
        this.bytes = in.readAllBytes();
    }

    public InputStream getInputStreamOne() {
        return new ByteArrayInputStream(bytes);
    }

    public InputStream getInputStreamTwo() {
        return new ByteArrayInputStream(bytes);
    }
}
