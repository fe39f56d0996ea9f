/*
 * Checks that the management bean, connected over JMX to one node, reports that node's domain, and
 * that the WSDL of an endpoint on the node comes back indented. The node is started once for the
 * class and stopped at the end. Before any test runs, startNode installs an assembly and a shared
 * library on it, so every test sees the same contents. Each test builds its own bean aimed at the
 * node's JMX port, so no bean state carries from one test to the next. The tests also cover the
 * server form connecting the session's bean, and a wrong password leaving no domain.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.petals.tools.webconsole.NodeFixture;
import org.ow2.petals.tools.webconsole.business.ServerBBean;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.standin.node.EsbNode;
import org.ow2.petals.tools.webconsole.to.ComponentTO;
import org.ow2.petals.tools.webconsole.to.DomainTO;
import org.ow2.petals.tools.webconsole.to.EndPointTO;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * The domain view of a node, and the WSDL of one of its endpoints.
 */
public class ManagementUIBeanTest {

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static EsbNode node;

    @BeforeClass
    public static void startNode() throws Exception {
        node = NodeFixture.startNode();
        final ManagementService service = NodeFixture.service(node);
        // The assembly is installed but never started here, which is why
        // domainShowsTheNodesContainer expects it in the Shutdown state.
        service.installServiceAssembly(NodeFixture.weatherAssembly(FOLDER.getRoot(), "sa-weather", NodeFixture.SOAP)
                .toURI().toURL());
        // The shared library is a zip holding only META-INF/jbi.xml, whose identification gives
        // the name sl-test that getSharedLibraries must return.
        service.installSharedLibrary(NodeFixture.zip(FOLDER.getRoot(), "sl.zip", "META-INF/jbi.xml",
                NodeFixture.jbi("<shared-library>" + NodeFixture.identification("sl-test") + "</shared-library>"))
                .toURI().toURL());
    }

    @AfterClass
    public static void stopNode() throws Exception {
        node.close();
    }

    /**
     * Only the port is set. Host, login and password keep whatever the bean starts with, so the
     * tests depend on those values matching the node.
     */
    private static ManagementUIBean connectedBean() {
        final ManagementUIBean bean = new ManagementUIBean();
        bean.setPort(String.valueOf(node.getJmxPort()));
        return bean;
    }

    @Test
    public void domainShowsTheNodesContainer() throws Exception {
        final ManagementUIBean bean = connectedBean();
        // updateDomain has to run before getDomain, since it is the call that reads the domain
        // from the node.
        bean.updateDomain();
        final DomainTO domain = bean.getDomain();
        // One server, because the domain is a single node.
        assertEquals(1, domain.getServers().size());
        final ServerTO server = domain.findServer(NodeFixture.CONTAINER);
        final ComponentTO bc = server.getBindingComponents().get(0);
        final ComponentTO se = server.getServiceEngines().get(0);
        // The three fields are joined into one string, so a single failure message shows name,
        // type and state together.
        assertEquals(NodeFixture.SOAP + " " + ComponentTO.BC_TYPE + " Started", bc.getName() + " " + bc.getType() + " "
                + bc.getState());
        assertEquals(NodeFixture.RMI + " " + ComponentTO.SE_TYPE + " Started", se.getName() + " " + se.getType() + " "
                + se.getState());
        assertEquals("sa-weather Shutdown", server.getServiceAssemblies().get(0).getName() + " "
                + server.getServiceAssemblies().get(0).getState());
        assertEquals(Arrays.asList("sl-test"), server.getSharedLibraries());
        final EndPointTO endpoint = bc.getEndpoints().get(0);
        // The whole endpoint list equals this one binding component endpoint, so nothing else on
        // the node exposes an endpoint.
        assertEquals(Arrays.asList(endpoint), server.getAllEndpoints());
        // The interface is expected in {namespace}local form.
        assertEquals(NodeFixture.WSDL_ENDPOINT + " " + NodeFixture.WSDL_SERVICE + " {urn:test:weather}WeatherPortType",
                endpoint.getName() + " " + endpoint.getService() + " " + endpoint.getInterfaceName());
    }

    @Test
    public void wrongPasswordIsAnError() {
        final ManagementUIBean bean = connectedBean();
        // Only the password differs from a working connection. The failure must be a
        // NonLocalizedError, and it must leave the domain null rather than half filled.
        bean.setPassword("wrong");
        try {
            bean.updateDomain();
            fail("a wrong password must not give a domain");
        } catch (final NonLocalizedError e) {
            assertNull(bean.getDomain());
        }
    }

    @Test
    public void serverFormConnectsTheSessionsManagementBean() throws Exception {
        final MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(new MockHttpSession());
        final ManagementUIBean managementUIBean = new ManagementUIBean();
        // The form finds the session's management bean under this attribute name. Without it the
        // form would have no bean to connect.
        request.getSession().setAttribute("managementUIBean", managementUIBean);
        // The actionType parameter selects the connect branch of performServerForm.
        request.addParameter("actionType", "connect");
        final ServerFeatureUIBean form = new ServerFeatureUIBean();
        form.setPort(String.valueOf(node.getJmxPort()));
        assertEquals("success", form.performServerForm(request));
        // The form copies its port into the session bean and loads that bean's domain, which the
        // next line reads without calling updateDomain.
        assertEquals(String.valueOf(node.getJmxPort()), managementUIBean.getPort());
        assertEquals(NodeFixture.CONTAINER, managementUIBean.getDomain().getServers().get(0).getName());
    }

    @Test
    public void endpointWsdlIsPrettyPrinted() throws Exception {
        // The arguments are service, endpoint, host, JMX port, login and password.
        final String wsdl = new ServerBBean().loadWsdlEndpoint(NodeFixture.WSDL_SERVICE, NodeFixture.WSDL_ENDPOINT,
                "localhost", node.getJmxPort(), "petals", "petals");
        // A newline followed by a two-space indent before portType shows the WSDL was re-indented,
        // not returned on one line.
        assertTrue(wsdl, wsdl.contains("\n  <portType name=\"WeatherPortType\">"));
        // An unknown endpoint gives an empty string rather than an exception.
        assertEquals("", new ServerBBean().loadWsdlEndpoint(NodeFixture.WSDL_SERVICE, "unknown", "localhost",
                node.getJmxPort(), "petals", "petals"));
    }
}
