/* Stand-in for the JBI SU generator library (not depended on): packs service units and assemblies. */
package com.ebmwebsourcing.commons.jbi.sugenerator.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JbiZipper {

    private static final JbiZipper INSTANCE = new JbiZipper();

    public static JbiZipper getInstance() {
        return INSTANCE;
    }

    /** The file named jbi.xml goes to META-INF/jbi.xml, the others to the zip's root. */
    public File createSuZipFile(final File zip, final List<File> rootFiles) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (final File file : rootFiles) {
                put(out, file.getName().equals("jbi.xml") ? "META-INF/jbi.xml" : file.getName(), file);
            }
        }
        return zip;
    }

    /** jbiXml goes to META-INF/jbi.xml, the SU zips to the zip's root. */
    public File createSaZipFile(final File zip, final List<File> suZips, final File jbiXml) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "META-INF/jbi.xml", jbiXml);
            for (final File su : suZips) {
                put(out, su.getName(), su);
            }
        }
        return zip;
    }

    private static void put(final ZipOutputStream out, final String name, final File file) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        Files.copy(file.toPath(), out);
        out.closeEntry();
    }
}
