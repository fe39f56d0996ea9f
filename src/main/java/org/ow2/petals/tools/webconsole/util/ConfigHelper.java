/*
 * Maps between the configuration file and Server objects in both directions. readConfiguration
 * loads the file through XmlInstantiator and copies the servers into a fresh list.
 * writeConfiguration rebuilds a whole DOM from such a list, validates it against a schema and only
 * then overwrites the file. findRMIServer reads the file again on each call and turns the first
 * server flagged with the RMI component into a ServerTO.
 */
package org.ow2.petals.tools.webconsole.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.SchemaFactory;

import org.ow2.opensuit.xmlmap.XmlInstantiator;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.xmlbeans.Server;
import org.ow2.petals.tools.webconsole.xmlbeans.Servers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads and writes the console's configuration file (webconsole.xml): a "servers" root element in
 * the namespace "java:" + the xmlbeans package, holding one "server" element per configured server.
 */
public final class ConfigHelper {

    /** The namespace naming the package of the mapped classes. */
    private static final String NAMESPACE = "java:" + Servers.class.getPackage().getName();

    /**
     * Private constructor, since the class offers only static methods.
     */
    private ConfigHelper() {
    }

    /**
     * @return the configured servers, in a list that may be changed
     */
    public static List<Server> readConfiguration(final File file) throws MalformedURLException, IOException,
            SAXException, ParserConfigurationException {
        // The root is cast to Servers, so a file whose root maps to another class fails here with
        // a ClassCastException.
        final Servers servers = (Servers) XmlInstantiator.instantiate(file.toURI().toURL(), null).getRoot();
        // Arrays.asList alone would give a fixed-size list; copying it into an ArrayList lets
        // callers add or remove servers before writing them back.
        return new ArrayList<Server>(Arrays.asList(servers.getServers()));
    }

    /**
     * Writes the servers into the file, once the document they make is valid against the schema; an
     * invalid document is refused and the file left as it was.
     */
    public static void writeConfiguration(final File file, final File schema, final List<Server> servers)
            throws ParserConfigurationException, IOException, PetalsConsoleException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        final Document document = factory.newDocumentBuilder().newDocument();
        final Element root = document.createElementNS(NAMESPACE, "servers");
        document.appendChild(root);
        for (final Server server : servers) {
            final Element element = document.createElementNS(NAMESPACE, "server");
            // A null host, port, login or password is left out as an attribute rather than written
            // as an empty value, and the schema then decides whether the missing attribute is
            // accepted.
            setAttribute(element, "host", server.getHost());
            setAttribute(element, "port", server.getJmxPort());
            setAttribute(element, "login", server.getJmxLogin());
            setAttribute(element, "password", server.getJmxPassword());
            // The RMI flag and the RMI port are always written, as text children; rmicontext is
            // written only when set.
            addChild(element, "installedrmicomponent", String.valueOf(server.isInstalledRmiComponent()));
            addChild(element, "rmiport", String.valueOf(server.getRmiPort()));
            if (server.getRmiContext() != null) {
                addChild(element, "rmicontext", server.getRmiContext());
            }
            root.appendChild(element);
        }
        try {
            // Validation runs before the transformer, so an invalid document never touches the
            // file; a schema that cannot be parsed also raises a SAXException and is reported the
            // same way as invalid content.
            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema).newValidator()
                    .validate(new DOMSource(document));
        }
        catch (final SAXException e) {
            // Only the message is kept; the SAXException itself is not chained.
            throw new PetalsConsoleException("Invalid server configuration: " + e.getMessage());
        }
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Asks for four spaces per nesting level, where the transformer supports this output
            // property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        }
        catch (final TransformerException e) {
            // Transform failures become an IOException, so callers handle them like any other file
            // problem.
            throw new IOException("Cannot write " + file, e);
        }
    }

    /**
     * @return the first configured server declared with the RMI component, or null if none is
     */
    public static ServerTO findRMIServer(final File file) throws MalformedURLException, IOException,
            SAXException, ParserConfigurationException {
        // The file is parsed anew on each call, so a change written by writeConfiguration shows at
        // once; if no server is flagged, the loop ends and null is returned.
        for (final Server server : readConfiguration(file)) {
            if (server.isInstalledRmiComponent()) {
                final ServerTO to = new ServerTO();
                to.setHost(server.getHost());
                to.setJmxPort(server.getJmxPort());
                to.setJmxLogin(server.getJmxLogin());
                to.setJmxPassword(server.getJmxPassword());
                to.setRmiPort(server.getRmiPort());
                to.setRmiContext(server.getRmiContext());
                return to;
            }
        }
        return null;
    }

    /**
     * Shared by the four attributes, so that a null value yields no attribute at all.
     */
    private static void setAttribute(final Element element, final String name, final String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    private static void addChild(final Element parent, final String name, final String text) {
        // Children are created through the parent's own document and in the same NAMESPACE as the
        // parent.
        final Element child = parent.getOwnerDocument().createElementNS(NAMESPACE, name);
        child.setTextContent(text);
        parent.appendChild(child);
    }
}
