/*
 * Checks how the server form bean adds, loads, modifies and deletes configured servers. Every
 * change is written to the webconsole.xml on the test classpath and read back from there. The
 * assertions show that file starting with one server, localhost:7700 with petals/petals, whose RMI
 * component is on port 1099 with context RMIComponentContext. Each test saves the file's bytes
 * first and writes them back afterwards, so every test starts from that one server. Requests are
 * mocks that carry only the parameters a call reads.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.petals.tools.webconsole.util.ConfigHelper;
import org.ow2.petals.tools.webconsole.xmlbeans.Server;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The configured servers, managed through the form bean as the pages use it, and read back from the
 * webconsole.xml on the classpath.
 */
public class ServerFeatureUIBeanTest {

    /**
     * The classpath file every bean in these tests reads and writes.
     */
    private File config;

    /**
     * The file's content before the test, restored in restoreConfiguration.
     */
    private byte[] saved;

    @Before
    public void saveConfiguration() throws Exception {
        this.config = new File(getClass().getClassLoader().getResource("webconsole.xml").toURI());
        this.saved = Files.readAllBytes(this.config.toPath());
    }

    @After
    public void restoreConfiguration() throws Exception {
        Files.write(this.config.toPath(), this.saved);
    }

    /**
     * Arguments come as name, value pairs. An odd count makes the last pair read past the array
     * and throw ArrayIndexOutOfBoundsException.
     */
    private static MockHttpServletRequest request(final String... namesAndValues) {
        final MockHttpServletRequest request = new MockHttpServletRequest();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return request;
    }

    /**
     * The file is parsed again on each call, so the assertions see what is actually on disk rather
     * than a bean's copy.
     */
    private List<Server> stored() throws Exception {
        return ConfigHelper.readConfiguration(this.config);
    }

    /**
     * The four fields are joined so that one failure message shows them all.
     */
    private static void assertServer(final Server s, final String host, final String port, final String login,
            final String password) {
        assertEquals(host + ":" + port + ":" + login + ":" + password,
                s.getHost() + ":" + s.getJmxPort() + ":" + s.getJmxLogin() + ":" + s.getJmxPassword());
    }

    private static void assertRmi(final Server s, final boolean installed, final int port, final String context) {
        assertEquals(installed + ":" + port + ":" + context,
                s.isInstalledRmiComponent() + ":" + s.getRmiPort() + ":" + s.getRmiContext());
    }

    @Test
    public void listsAndLoadsConfiguredServers() throws Exception {
        // saveServer writes to the file at once, and a second bean built afterwards sees two
        // servers, with the original first.
        new ServerFeatureUIBean().saveServer("node2", "7800", "admin", "secret");
        final ServerFeatureUIBean bean = new ServerFeatureUIBean();
        assertEquals(2, bean.getConfiguredServers().size());
        assertServer(bean.getConfiguredServers().get(0), "localhost", "7700", "petals", "petals");

        // load picks the server whose host equals selectedHost and copies it into the form fields.
        bean.load(request("selectedHost", "node2"));
        assertEquals("node2:7800:admin:secret",
                bean.getHost() + ":" + bean.getPort() + ":" + bean.getLogin() + ":" + bean.getPassword());
        // A host with no match leaves the fields as they were, so node2 is still shown.
        bean.load(request("selectedHost", "unknown"));
        assertEquals("node2", bean.getHost());
    }

    @Test
    public void addsServerFromForm() throws Exception {
        final ServerFeatureUIBean bean = new ServerFeatureUIBean();
        bean.setHost("node2");
        bean.setPort("7800");
        bean.setLogin("admin");
        bean.setPassword("secret");
        assertEquals("success", bean.performServerForm(request("actionType", "add")));

        final List<Server> servers = stored();
        assertEquals(2, servers.size());
        assertServer(servers.get(0), "localhost", "7700", "petals", "petals");
        assertRmi(servers.get(0), true, 1099, "RMIComponentContext");
        assertServer(servers.get(1), "node2", "7800", "admin", "secret");
        // A server added from the form gets no RMI component, port 0 and a null context. The
        // original keeps its RMI settings.
        assertRmi(servers.get(1), false, 0, null);
    }

    @Test
    public void refusesDuplicateOrInvalidServer() throws Exception {
        final ServerFeatureUIBean bean = new ServerFeatureUIBean();
        try {
            // A bean with none of its fields set is expected to count as a duplicate of the
            // configured server.
            bean.performServerForm(request("actionType", "add"));
            fail("duplicate accepted");
        }
        catch (final NonLocalizedError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("already exist"));
        }
        try {
            // An empty host is rejected with a message starting Invalid server configuration.
            new ServerFeatureUIBean().saveServer("", "7800", "admin", "secret");
            fail("empty host accepted");
        }
        catch (final NonLocalizedError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid server configuration"));
        }
        // Neither refused attempt wrote anything to the file.
        assertEquals(1, stored().size());
    }

    @Test
    public void modifiesLoadedServer() throws Exception {
        final ServerFeatureUIBean bean = new ServerFeatureUIBean();
        // Modifying keeps the login and the RMI settings that were loaded, since only host, port
        // and password are changed.
        bean.load(request("selectedHost", "localhost"));
        bean.setHost("node3");
        bean.setPort("7701");
        bean.setPassword("changed");
        bean.performServerForm(request("actionType", "modify"));

        final List<Server> servers = stored();
        assertEquals(1, servers.size());
        // The loaded entry is replaced in place, so the count stays at one.
        assertServer(servers.get(0), "node3", "7701", "petals", "changed");
        assertRmi(servers.get(0), true, 1099, "RMIComponentContext");
    }

    @Test
    public void deletesServerButNotTheLastOne() throws Exception {
        new ServerFeatureUIBean().saveServer("node2", "7800", "admin", "secret");
        final ServerFeatureUIBean bean = new ServerFeatureUIBean();
        // Deletion finds the server by the host, port, login and password parameters together.
        bean.deleteServer(request("host", "node2", "port", "7800", "login", "admin", "password", "secret"));
        assertEquals(1, stored().size());
        assertServer(stored().get(0), "localhost", "7700", "petals", "petals");

        try {
            // Deleting the only server left is refused, and the file is left unchanged.
            bean.deleteServer(request("host", "localhost", "port", "7700", "login", "petals", "password", "petals"));
            fail("last server deleted");
        }
        catch (final NonLocalizedError e) {
            assertEquals(1, stored().size());
        }
    }

    @Test
    public void findsServerDeclaredWithRmiComponent() throws Exception {
        final RMIInjectorUIBean injector = new RMIInjectorUIBean();
        assertTrue(injector.isDeclaredRMIComponent());
        // The injector finds the configured server that declares an RMI component, here localhost.
        assertEquals("localhost", injector.getRmiServerName());

        new ServerFeatureUIBean().saveServer("node2", "7800", "admin", "secret");
        new ServerFeatureUIBean().deleteServer(
                request("host", "localhost", "port", "7700", "login", "petals", "password", "petals"));
        // After localhost is replaced by node2, which has no RMI component, the same injector
        // answers false, so it reads the configuration on each call.
        assertFalse(injector.isDeclaredRMIComponent());
    }
}
