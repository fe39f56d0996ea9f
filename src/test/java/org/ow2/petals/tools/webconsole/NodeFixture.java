/*
 * Test fixtures shared by the node tests. startNode creates an EsbNode on localhost with the
 * component names SOAP and RMI. service and connectedSession reach it over JMX on the port it
 * reports. zip, jbi and identification build the descriptors and archives the tests install.
 * weatherAssembly combines them into a one-unit assembly whose endpoint comes from the
 * weather.wsdl test resource.
 */
package org.ow2.petals.tools.webconsole;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.ow2.opensuit.core.impl.multiparts.IFileUploadPart;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.standin.node.EsbNode;
import org.ow2.petals.tools.webconsole.uibeans.ManagementUIBean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * Starts the node stand-in on free ports of localhost, and builds the archives the tests install.
 */
public final class NodeFixture {

    /**
     * Component and container names the tests refer to; SOAP is the component the weather assembly
     * targets in the lifecycle test.
     */
    public static final String SOAP = "petals-bc-soap", RMI = "petals-se-rmi", CONTAINER = "container0";

    /**
     * The service's qualified name in {namespace}local form, and the endpoint that weatherAssembly
     * writes into the unit's provides element.
     */
    public static final String WSDL_SERVICE = "{urn:test:weather}Weather", WSDL_ENDPOINT = "WeatherPort";

    private NodeFixture() {
    }

    public static EsbNode startNode() throws IOException {
        // Zero is passed for both ports, so no test hardcodes a port; callers read the JMX port
        // back with getJmxPort.
        return new EsbNode("localhost", 0, "petals", "petals", 0, "RMIComponentContext", SOAP + ":binding",
                RMI + ":engine");
    }

    public static ManagementService service(final EsbNode node) throws Exception {
        // The login and password match the ones given to the node in startNode.
        return ManagementServiceFactory.getInstance().getService("localhost", node.getJmxPort(), "petals", "petals");
    }

    /**
     * Gives the request a new session holding, as "managementUIBean", a bean connected to the node.
     */
    public static ManagementUIBean connectedSession(final EsbNode node, final MockHttpServletRequest request)
            throws Exception {
        // Each call gets a fresh session, so a bean from an earlier test never leaks into the
        // next.
        request.setSession(new MockHttpSession());
        final ManagementUIBean management = new ManagementUIBean();
        // Only the port is set; host, login and password keep the bean's defaults, which match
        // what startNode uses.
        management.setPort(String.valueOf(node.getJmxPort()));
        // Runs before the bean is stored, so a failed connection throws here and no half-set bean
        // reaches the session.
        management.updateDomain();
        request.getSession().setAttribute("managementUIBean", management);
        return management;
    }

    /**
     * Makes the JBI namespace the default one, so unprefixed child elements in body fall into it.
     */
    public static String jbi(final String body) {
        return "<jbi version=\"1.0\" xmlns=\"http://java.sun.com/xml/ns/jbi\">" + body + "</jbi>";
    }

    public static String identification(final String name) {
        // The description element is written empty, but present.
        return "<identification><name>" + name + "</name><description/></identification>";
    }

    /**
     * @param entries
     *            the name, then the content (a String, or a File to copy) of each entry
     */
    public static File zip(final File folder, final String name, final Object... entries) throws IOException {
        final File zip = new File(folder, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries come as name/content pairs, so i steps by two; an odd count makes entries[i
            // + 1] throw ArrayIndexOutOfBoundsException, and a name that is not a String throws
            // ClassCastException.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                // A File is streamed into the entry; any other content is cast to String and
                // written as UTF-8 bytes.
                if (entries[i + 1] instanceof File) {
                    try (InputStream in = new FileInputStream((File) entries[i + 1])) {
                        in.transferTo(out);
                    }
                } else {
                    out.write(((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return zip;
    }

    public static File weatherWsdl() throws Exception {
        // The resource is turned into a File through its URI, which works only when it lies in a
        // directory, not inside a jar.
        return new File(NodeFixture.class.getClassLoader().getResource("weather.wsdl").toURI());
    }

    /**
     * A service assembly whose unit, for the given component, provides the endpoint of the
     * weather.wsdl test file.
     */
    public static File weatherAssembly(final File folder, final String saName, final String component)
            throws Exception {
        // The unit archive is built first, so it can be embedded in the assembly; its jbi.xml
        // provides WSDL_ENDPOINT for the Weather service in urn:test:weather.
        final File su = zip(folder, "su-weather.zip", "META-INF/jbi.xml", jbi("<services binding-component=\"true\""
                + " xmlns:w=\"urn:test:weather\"><provides interface-name=\"w:WeatherPortType\" service-name=\"w:Weather\""
                + " endpoint-name=\"" + WSDL_ENDPOINT + "\"/></services>"), "weather.wsdl", weatherWsdl());
        // The assembly's single service-unit names su-weather.zip and the given component; the
        // orphan test passes a component that is not installed.
        return zip(folder, saName + ".zip", "META-INF/jbi.xml", jbi("<service-assembly>" + identification(saName)
                + "<service-unit>" + identification("su-weather") + "<target><artifacts-zip>su-weather.zip"
                + "</artifacts-zip><component-name>" + component + "</component-name></target></service-unit>"
                + "</service-assembly>"), "su-weather.zip", su);
    }

    public static IFileUploadPart upload(final File file) {
        // Each call to getFileInputStream opens a new stream, which the caller must close.
        return new IFileUploadPart() {

            public String getFileName() {
                return file.getName();
            }

            public InputStream getFileInputStream() throws IOException {
                return new FileInputStream(file);
            }
        };
    }
}
