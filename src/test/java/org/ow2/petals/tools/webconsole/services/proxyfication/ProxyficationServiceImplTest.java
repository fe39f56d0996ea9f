/*
 * Checks the archives ProxyficationService.addProxy writes for the weather.wsdl test resource by
 * opening them in memory. The assembly zip is read into a sorted map, and its jbi.xml is parsed to
 * check the order and targets of the units. Each unit zip is then opened to inspect its descriptor
 * and, for the provide unit, the rewritten WSDL. The helpers find elements by local name in any
 * namespace and assert each one is unique, so a duplicated element fails the test instead of being
 * silently picked.
 */
package org.ow2.petals.tools.webconsole.services.proxyfication;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProxyficationServiceImplTest {

    /**
     * A new folder per test, so each run writes its WSDL copy and archives into an empty
     * directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Builds the SA for the weather service with SOAP and REST consumes, as ProxyServiceUIBean does. */
    @Test
    public void addProxyPacksProvideAndConsumeUnits() throws Exception {
        final File wsdl = tmp.newFile("weather.wsdl");
        // The resource is copied first because addProxy takes a File; the copy sits in tmp, where
        // the assembly is also written.
        Files.copy(Paths.get(getClass().getResource("/weather.wsdl").toURI()), wsdl.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Output path for the rewritten WSDL; the same name shows up as the entry
        // weather.wsdlProxy inside the provide unit.
        final File newWsdl = new File(tmp.getRoot(), "weather.wsdlProxy");
        final ProxyficationService service = (ProxyficationService) ProxyficationServiceFactory.getInstance()
                .getService();
        // Both booleans are true and three arguments are null; the assertions below expect three
        // units: one provide, one SOAP consume and one REST consume.
        final File sa = service.addProxy(true, true, "Weather", "WeatherSOAPProxy", "su-Weather-Provide", "1.1",
                "WeatherPortType", "urn:test:weather", "30000", "WeatherProxy", "urn:test:weather", "WeatherSOAPProxy",
                "WeatherRESTProxy", null, null, null, wsdl, "sa-Weather-Proxy", tmp.getRoot(),
                "su-WeatherRESTProxyConsume", "su-WeatherSOAPProxyConsume", newWsdl);

        assertEquals("sa-Weather-Proxy.zip", sa.getName());
        final Map<String, byte[]> saEntries = unzip(Files.readAllBytes(sa.toPath()));
        // The TreeMap keeps entry names sorted, so this string does not depend on the order in
        // which addProxy wrote the entries.
        assertEquals("[META-INF/jbi.xml, su-Weather-Provide.zip, su-WeatherRESTProxyConsume.zip, su-WeatherSOAPProxyConsume.zip]",
                saEntries.keySet().toString());
        final NodeList units = parse(saEntries.get("META-INF/jbi.xml")).getElementsByTagName("service-unit");
        assertEquals(3, units.getLength());
        // In jbi.xml the units are expected as provide, SOAP consume, then REST consume, which
        // differs from the sorted zip listing above.
        final String[] names = {"su-Weather-Provide", "su-WeatherSOAPProxyConsume", "su-WeatherRESTProxyConsume"};
        for (int i = 0; i < 3; i++) {
            final Element unit = (Element) units.item(i);
            assertEquals(names[i], text(unit, "name"));
            assertEquals(names[i] + ".zip", text(unit, "artifacts-zip"));
            // All three units target the same component.
            assertEquals(ProxyficationService.COMPONENTNAME, text(unit, "component-name"));
        }

        final Map<String, byte[]> provide = unzip(saEntries.get("su-Weather-Provide.zip"));
        assertEquals("[META-INF/jbi.xml, weather.wsdlProxy]", provide.keySet().toString());
        final Element provides = only(parse(provide.get("META-INF/jbi.xml")), "provides");
        assertEquals("WeatherProxy", provides.getAttribute("endpoint-name"));
        // interface-name holds a prefixed name; its prefix is resolved against the provides
        // element's in-scope namespaces, which must give urn:test:weather.
        assertEquals("urn:test:weather", provides.lookupNamespaceURI(
                provides.getAttribute("interface-name").split(":")[0]));
        assertEquals("weather.wsdlProxy", text(provides, "wsdl"));
        assertEquals("SOAP", text(provides, "mode"));
        // The location of the rewritten WSDL's SOAP address must be the proxy endpoint name,
        // WeatherProxy.
        assertEquals("WeatherProxy", ((Element) parse(provide.get("weather.wsdlProxy"))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/soap/", "address").item(0))
                .getAttribute("location"));

        final Element soap = only(parse(unzip(saEntries.get("su-WeatherSOAPProxyConsume.zip"))
                .get("META-INF/jbi.xml")), "consumes");
        assertEquals("WeatherProxy", soap.getAttribute("endpoint-name"));
        assertEquals("WeatherSOAPProxy", text(soap, "address"));
        final Element rest = only(parse(unzip(saEntries.get("su-WeatherRESTProxyConsume.zip"))
                .get("META-INF/jbi.xml")), "consumes");
        assertEquals("WeatherRESTProxy", text(rest, "address"));
        assertEquals("REST", text(rest, "mode"));
    }

    private static Map<String, byte[]> unzip(final byte[] zip) throws Exception {
        final Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Reads entries until getNextEntry returns null; readAllBytes stops at the end of the
            // current entry.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    private static Document parse(final byte[] xml) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, the getElementsByTagNameNS lookups in only and text would
        // not match by local name.
        factory.setNamespaceAware(true);
        try (InputStream in = new ByteArrayInputStream(xml)) {
            return factory.newDocumentBuilder().parse(in);
        }
    }

    private static Element only(final Document doc, final String localName) {
        // The "*" matches any namespace, so prefixed and default-namespace elements are found
        // alike.
        final NodeList list = doc.getElementsByTagNameNS("*", localName);
        assertEquals(1, list.getLength());
        return (Element) list.item(0);
    }

    private static String text(final Element parent, final String localName) {
        final NodeList list = parent.getElementsByTagNameNS("*", localName);
        // The local name is the assertion message, so a failure shows which element was missing or
        // repeated.
        assertEquals(localName, 1, list.getLength());
        return list.item(0).getTextContent();
    }
}
