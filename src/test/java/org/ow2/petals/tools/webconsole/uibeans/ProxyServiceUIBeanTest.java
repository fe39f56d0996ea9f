/*
 * Checks that a proxy assembly can be built from a WSDL and installed on a node, and that a ready
 * assembly file can be installed as it is. Each test gets a fresh node and a fresh repository
 * folder, set through a system property. The request's session holds the connected management
 * bean, and for the proxy tests also the WSDL bean. ProxyServiceUIBean.load reads the selected
 * WSDL from that session bean, and submitCreateProxy builds and installs the assembly. The
 * session's domain is then read to see what the node reports. The order matters: upload and select
 * a service, then load the proxy form, then submit.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.petals.tools.webconsole.NodeFixture;
import org.ow2.petals.tools.webconsole.standin.node.EsbNode;
import org.ow2.petals.tools.webconsole.to.EndPointTO;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.to.ServiceAssemblyTO;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A proxy service assembly built from a WSDL and installed on the node: first from an uploaded
 * WSDL, then from the WSDL of the node's own endpoint; and an assembly file installed as it is.
 */
public class ProxyServiceUIBeanTest {

    /**
     * A per-test rule, so each test starts with an empty repository. The check that the wsdl
     * folder is empty relies on this.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * provideUnitIsNamedByTheFormsProviderName replaces this node, so stopNode closes whichever
     * node is current.
     */
    private EsbNode node;

    /**
     * One request per test instance. Its session carries the management and WSDL beans from call
     * to call.
     */
    private final MockHttpServletRequest request = new MockHttpServletRequest();

    private ManagementUIBean management;

    @Before
    public void startNode() throws Exception {
        node = NodeFixture.startNode();
        // Set before any bean runs, so repository files land in this test's folder. stopNode
        // clears it so later tests do not inherit the path.
        System.setProperty(GeneralHelper.REPOSITORY_PROPERTY, folder.getRoot().getPath());
        // Puts a management bean connected to the node into the request's session and returns it.
        // Later domain reads go through this bean.
        management = NodeFixture.connectedSession(node, request);
    }

    @After
    public void stopNode() throws Exception {
        node.close();
        System.clearProperty(GeneralHelper.REPOSITORY_PROPERTY);
    }

    /**
     * Keeps the names in the order the server reports them. The two-assembly assertion depends on
     * that order.
     */
    private static List<String> assemblies(final ServerTO server) {
        final List<String> names = new ArrayList<String>();
        for (final ServiceAssemblyTO assembly : server.getServiceAssemblies()) {
            names.add(assembly.getName());
        }
        return names;
    }

    @Test
    public void proxyOfAnUploadedWsdlThenOfTheInternalEndpoint() throws Exception {
        final AddWSDLUIBean wsdl = new AddWSDLUIBean();
        request.getSession().setAttribute("addWSDLUIBean", wsdl);

        // Parsing the uploaded WSDL yields exactly one service, Weather, and version 1.1.
        wsdl.upload(NodeFixture.upload(NodeFixture.weatherWsdl()), request);
        assertEquals(Arrays.asList("Weather"), wsdl.getServiceNames());
        wsdl.selectService("Weather");
        assertEquals("1.1", wsdl.getWsdlVersion());
        final ProxyServiceUIBean proxy = new ProxyServiceUIBean();
        // load reads the WSDL selected in the session's addWSDLUIBean, so the attribute and
        // selectService must come first.
        proxy.load(request);
        proxy.setSoap(true);
        proxy.setSelectedServerName(NodeFixture.CONTAINER);
        // No proxy name is set, so the expected assembly name sa-Weather-Proxy comes from the
        // selected service Weather.
        assertEquals("success", proxy.submitCreateProxy(request));

        // Read straight after submitting, with no reconnect, so the submit must have refreshed the
        // session's domain.
        ServerTO server = management.getDomain().findServer(NodeFixture.CONTAINER);
        assertEquals(Arrays.asList("sa-Weather-Proxy"), assemblies(server));
        final EndPointTO provided = server.getAllEndpoints().get(0);
        assertEquals("WeatherProxy {urn:test:weather}Weather", provided.getName() + " " + provided.getService());
        // No WSDL file is left in the repository's wsdl folder once the proxy is installed.
        assertEquals(0, new File(folder.getRoot(), "wsdl").list().length);

        request.addParameter("serverName", NodeFixture.CONTAINER);
        request.addParameter("serviceName", provided.getService());
        request.addParameter("endpointName", provided.getName());
        // The three parameters name the endpoint just installed, and loadInternalService fetches
        // its WSDL from the node instead of from an upload.
        wsdl.loadInternalService(request);
        assertTrue(wsdl.isInternalService());
        wsdl.selectService("Weather");
        // a new form: the provider fields of an internal service are not generated
        final ProxyServiceUIBean internal = new ProxyServiceUIBean();
        internal.load(request);
        internal.setSoap(true);
        internal.setSelectedServerName(NodeFixture.CONTAINER);
        // Named explicitly so it differs from sa-Weather-Proxy, which is already installed.
        internal.setProxyName("sa-Weather-Internal");
        assertEquals("success", internal.submitCreateProxy(request));

        server = management.getDomain().findServer(NodeFixture.CONTAINER);
        assertEquals(Arrays.asList("sa-Weather-Internal", "sa-Weather-Proxy"), assemblies(server));
        // There is still one endpoint overall, so the second assembly provides no new endpoint.
        assertEquals(1, server.getAllEndpoints().size());
    }

    @Test
    public void provideUnitIsNamedByTheFormsProviderName() throws Exception {
        node.close();
        // The replacement node's only component is the RMI engine, so the SOAP binding component
        // the proxy targets is absent.
        node = new EsbNode("localhost", 0, "petals", "petals", 0, "RMIComponentContext", NodeFixture.RMI + ":engine");
        NodeFixture.connectedSession(node, request);
        final AddWSDLUIBean wsdl = new AddWSDLUIBean();
        request.getSession().setAttribute("addWSDLUIBean", wsdl);
        wsdl.upload(NodeFixture.upload(NodeFixture.weatherWsdl()), request);
        wsdl.selectService("Weather");
        final ProxyServiceUIBean proxy = new ProxyServiceUIBean();
        proxy.load(request);
        // No setSoap call this time. The refusal expected below names the provide unit's target
        // component.
        proxy.setSelectedServerName(NodeFixture.CONTAINER);
        try {
            proxy.submitCreateProxy(request);
            fail("a node without the SOAP binding component must refuse the proxy");
        } catch (final NonLocalizedError e) {
            // the node names the first unit it refuses: the provide one
            assertTrue(e.getMessage(), e.getMessage().contains("Service unit su-Weather-Provide targets "
                    + NodeFixture.SOAP + ", which is not installed"));
        }
    }

    @Test
    public void assemblyFileInstalledOnTheSelectedServer() throws Exception {
        final ProxyServiceUIBean proxy = new ProxyServiceUIBean();
        // The server is chosen by passing its transfer object from the domain, not by name.
        proxy.setSelectedServer(management.getDomain().findServer(NodeFixture.CONTAINER));
        final File assembly = NodeFixture.weatherAssembly(folder.newFolder(), "sa-own", NodeFixture.SOAP);
        // The file is installed unchanged, so the assembly keeps its own name, sa-own.
        proxy.addProxy(assembly, request);
        // reconnect reloads the session's domain so the newly installed assembly can be seen.
        management.reconnect(request);
        assertEquals(Arrays.asList("sa-own"), assemblies(management.getDomain().findServer(NodeFixture.CONTAINER)));
        try {
            // Installing the same file a second time must fail, with the error titled Petals
            // service error.
            proxy.addProxy(assembly, request);
            fail("the same assembly must not be installed twice");
        } catch (final NonLocalizedError e) {
            assertEquals("Petals service error", e.getTitle());
        }
    }
}
