package org.ow2.petals.tools.webconsole.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ow2.easywsdl.wsdl.WSDLFactory;
import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.w3c.dom.Document;

/**
 * Static helpers on hosts, XML files, WSDL documents and the console's repository folder.
 */
public class GeneralHelper {

    /**
     * The system property naming the repository folder, where uploads and generated artifacts are
     * kept. Without it, the folder is "webconsole-repository" in the temporary folder.
     */
    public static final String REPOSITORY_PROPERTY = "webconsole.repository";

    /**
     * A name is resolved, which may need a DNS lookup, and the first address found is given as
     * text.
     */
    public static String replaceHostByIP(final String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }

    public static void writeXmlFile(final Document document, final File file) throws IOException {
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
                    new StreamResult(file));
        } catch (final TransformerException e) {
            throw new IOException(e);
        }
    }

    public static Description readWSDL(final Document document) throws WSDLException, MalformedURLException,
            URISyntaxException {
        return WSDLFactory.newInstance().newWSDLReader().read(document);
    }

    /**
     * @return the path of the repository folder, created when missing
     */
    public static String getRepositoryPath() throws IOException {
        final File repository = new File(System.getProperty(REPOSITORY_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "webconsole-repository").getPath()));
        // An existing folder is kept; a plain file at that path makes mkdirs fail and raises
        // IOException.
        if (!repository.isDirectory() && !repository.mkdirs()) {
            throw new IOException("Can't create the repository " + repository);
        }
        // Canonical, so callers can compare it with other canonical paths.
        return repository.getCanonicalPath();
    }

    /**
     * @return the repository folder, the same for every request
     */
    public static File getRepositoryFile(final HttpServletRequest request) throws IOException {
        return new File(getRepositoryPath());
    }

    /**
     * Deletes everything under the folder, and keeps the folder.
     */
    public static void deleteDirectoryContent(final File directory) {
        // Children go first, so a folder is already empty when its own delete is tried. On a plain
        // file, listFiles is null and nothing happens.
        final File[] children = directory.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteDirectoryContent(child);
                child.delete();
            }
        }
    }

    /**
     * Deletes the uploaded file at that URL when it lies in the repository.
     */
    public static void deleteUploadedArtifact(final HttpServletRequest request, final String url)
            throws IOException, URISyntaxException {
        // File(URI) accepts only an absolute, hierarchical file: URI and throws
        // IllegalArgumentException for anything else.
        final File artifact = new File(new URI(url));
        // Both paths are canonical, so ".." and links are resolved before the check. The added
        // separator keeps a sibling such as webconsole-repository-old/a.zip, and the repository
        // folder itself, from matching.
        if (artifact.getCanonicalPath().startsWith(getRepositoryFile(request).getCanonicalPath() + File.separator)) {
            artifact.delete();
        }
    }
}
