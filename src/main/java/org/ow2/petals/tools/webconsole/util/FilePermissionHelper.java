package org.ow2.petals.tools.webconsole.util;

import java.io.File;
import java.io.IOException;

/**
 * Sets the access rights of files.
 */
public class FilePermissionHelper {

    /**
     * @param rights
     *            octal digits for the owner, the group and the others, e.g. {7, 5, 5}; as Java only
     *            tells the owner from everybody else, the owner's digit and the others' digit are
     *            applied
     * @param recursive
     *            also sets the rights of everything under a folder
     */
    public static void setRights(final File file, final int[] rights, final boolean recursive) throws IOException {
        // With a single digit, that digit serves for both the owner and the others; an empty array
        // throws ArrayIndexOutOfBoundsException.
        final int others = rights[rights.length - 1];
        // Each right is first set for everybody, then for the owner alone, so the owner's digit
        // wins for the owner. For {7, 5, 5}, all may read and execute, and only the owner may
        // write. The chain stops at the first refusal.
        final boolean done = file.setReadable((others & 4) != 0, false) && file.setReadable((rights[0] & 4) != 0, true)
                && file.setWritable((others & 2) != 0, false) && file.setWritable((rights[0] & 2) != 0, true)
                && file.setExecutable((others & 1) != 0, false) && file.setExecutable((rights[0] & 1) != 0, true);
        if (!done) {
            throw new IOException("Can't set the rights of " + file);
        }
        // listFiles is null for a plain file, so the recursion ends there.
        final File[] children = file.listFiles();
        if (recursive && children != null) {
            for (final File child : children) {
                setRights(child, rights, true);
            }
        }
    }
}
