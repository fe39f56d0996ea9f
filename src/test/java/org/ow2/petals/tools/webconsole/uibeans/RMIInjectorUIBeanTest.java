/*
 * Checks message injection through the RMI engine of one node, sending to the endpoint of an
 * assembly that is installed and started on it. At startup the node is started, the assembly
 * deployed, and the repository property set. The classpath webconsole.xml is then overwritten with
 * a single server that declares the RMI component at the node's JMX and RMI ports; it is restored
 * at the end. Each test first connects the request's session and registers the request with
 * OpenSuit, and only then builds the injector. The injector reads both the session and that
 * configuration. Exchanges sent are kept in the injector's history, so later indexes follow the
 * order of sends.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.jbi.messaging.MessageExchange;
import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.petals.tools.webconsole.NodeFixture;
import org.ow2.petals.tools.webconsole.business.RMIInjectorBBean;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.rmiinjector.model.Mep;
import org.ow2.petals.tools.webconsole.standin.node.EsbNode;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Message injection into the node's RMI engine, declared in webconsole.xml, through the endpoint of
 * a service assembly deployed on the node.
 */
public class RMIInjectorUIBeanTest {

    /**
     * Holds the assembly, the repository and the file uploaded as an attachment. It lives for the
     * whole class.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static EsbNode node;

    /**
     * The classpath webconsole.xml, which other test classes also read.
     */
    private static File config;

    /**
     * The original bytes of that file, written back in stopNode so the changed server list does
     * not leak into other classes.
     */
    private static byte[] saved;

    /**
     * An instance field, so each test gets a new request with no parameters left over.
     */
    private final MockHttpServletRequest request = new MockHttpServletRequest();

    @BeforeClass
    public static void startNode() throws Exception {
        node = NodeFixture.startNode();
        final ManagementService service = NodeFixture.service(node);
        service.installServiceAssembly(NodeFixture.weatherAssembly(FOLDER.newFolder(), "sa-weather", NodeFixture.SOAP)
                .toURI().toURL());
        // Started, unlike in ManagementUIBeanTest, so messages sent to its endpoint get answered.
        service.startServiceAssembly("sa-weather");
        System.setProperty(GeneralHelper.REPOSITORY_PROPERTY, FOLDER.newFolder("repository").getPath());
        // Turning the resource URL into a File needs webconsole.xml to be a plain file on the
        // classpath, not an entry inside a jar.
        config = new File(RMIInjectorUIBeanTest.class.getClassLoader().getResource("webconsole.xml").toURI());
        saved = Files.readAllBytes(config.toPath());
        // installedrmicomponent, rmiport and rmicontext match the node, so the injector treats the
        // RMI component as declared and reachable.
        Files.write(config.toPath(), ("<servers xmlns=\"java:org.ow2.petals.tools.webconsole.xmlbeans\"><server"
                + " host=\"localhost\" port=\"" + node.getJmxPort() + "\" login=\"petals\" password=\"petals\">"
                + "<installedrmicomponent>true</installedrmicomponent><rmiport>" + node.getRmiPort() + "</rmiport>"
                + "<rmicontext>RMIComponentContext</rmicontext></server></servers>").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopNode() throws Exception {
        // The configuration is restored first, so it is put back even if closing the node throws.
        Files.write(config.toPath(), saved);
        System.clearProperty(GeneralHelper.REPOSITORY_PROPERTY);
        node.close();
    }

    private RMIInjectorUIBean connectedInjector() throws Exception {
        NodeFixture.connectedSession(node, this.request);
        // The injector finds the session through OpenSuit's current request, so this has to happen
        // before the injector is built and queried.
        OpenSuitSession.setCurrentRequest(this.request);
        final RMIInjectorUIBean injector = new RMIInjectorUIBean();
        assertTrue(injector.isDeclaredRMIComponent());
        assertTrue(injector.isReachableRMIComponent());
        return injector;
    }

    @Test
    public void messagesSentToAnEndpointAndTheirHistory() throws Exception {
        final RMIInjectorUIBean injector = connectedInjector();
        // serverName picks the server whose endpoints load lists.
        this.request.addParameter("serverName", NodeFixture.CONTAINER);
        injector.load(this.request);
        // The first entry is a placeholder label, and the real endpoint follows it.
        assertEquals(Arrays.asList("no endpoint selected", NodeFixture.WSDL_ENDPOINT), injector.getEndpointsNames());
        injector.setSelectedEndpoint(NodeFixture.WSDL_ENDPOINT);
        injector.loadOperations();
        // Operations come from the selected endpoint's WSDL, behind a placeholder of their own.
        assertEquals(Arrays.asList("no operation selected", "forecast"), injector.getOperations());

        injector.setSelectedOperation("forecast");
        injector.setSelectedMep(Mep.IN_OUT.value());
        injector.setContent("<city>Paris</city>");
        // The text mex=1 becomes an exchange property named mex, which getMEXProperties reads back
        // below.
        injector.setSelectedProperties("mex=1");
        injector.loadAddProperty();
        injector.getAddedProperty().setName("nm");
        injector.getAddedProperty().setValue("2");
        // The normalized property nm=2 is expected again on the OUT message, so the endpoint
        // echoes message properties.
        injector.addNormalizedProperty();
        final File note = FOLDER.newFile("note.txt");
        Files.write(note.toPath(), "attached bytes".getBytes(StandardCharsets.UTF_8));
        injector.upload(NodeFixture.upload(note), this.request);
        // upload stores note.txt, and attach adds it to the message about to be sent.
        assertEquals("success", injector.attach());
        injector.send(this.request);
        // The endpoint echoes the content, so the response contains the city sent.
        assertTrue(injector.getResponse(), injector.getResponse().contains("<city>Paris</city>"));
        // Index 0 is the first exchange sent in this test.
        final MessageExchange inOut = injector.getExchanges().get(0);
        for (int call = 0; call < 2; call++) {
            // the stored content stays readable after it is shown
            assertTrue(injector.getNMContent(inOut, "IN").contains("<city>Paris</city>"));
            assertTrue(injector.getNMContent(inOut, "OUT").contains("<city>Paris</city>"));
        }
        assertEquals("mex", injector.getMEXProperties(inOut).get(0).getName());
        assertEquals("2", injector.getNMProperties(inOut, "OUT").get(0).getValue());
        // The attachment also comes back on the OUT message.
        assertEquals(Arrays.asList("note.txt"), injector.getNMAttachments(inOut, "OUT"));
        final MockHttpServletRequest download = new MockHttpServletRequest();
        download.addParameter("attachmentName", "note.txt");
        download.addParameter("exchangeId", inOut.getExchangeId());
        final MockHttpServletResponse response = new MockHttpServletResponse();
        // The exchange is found by the exchangeId parameter and the attachment by attachmentName.
        // "OUT" selects which message to read.
        injector.downloadAttachment(download, "OUT", response);
        assertEquals("attached bytes", response.getContentAsString());

        injector.setSelectedMep(Mep.IN_ONLY.value());
        injector.send(this.request);
        // An InOnly send returns this fixed text instead of content.
        assertEquals("Nothing content returned because InOnly pattern used", injector.getResponse());

        injector.setSelectedMep(Mep.IN_OUT.value());
        injector.setSelectedOperation("unknownOperation");
        // An operation the endpoint does not know produces a fault whose text names that
        // operation.
        injector.send(this.request);
        assertTrue(injector.getResponse(), injector.getResponse().contains("unknownOperation"));
        // Index 2 is the third send: InOut, then InOnly, then this faulted InOut.
        final MessageExchange faulted = injector.getExchanges().get(2);
        assertTrue(injector.getFaultContent(faulted).contains("unknownOperation"));
        // The fault carries the attachment as well.
        assertEquals(Arrays.asList("note.txt"), injector.getFaultNMAttachments(faulted));
        download.setParameter("exchangeId", faulted.getExchangeId());
        final MockHttpServletResponse faultResponse = new MockHttpServletResponse();
        injector.downloadFaultAttachment(download, faultResponse);
        assertEquals("attached bytes", faultResponse.getContentAsString());

        injector.setSelectedMep(Mep.IN_ONLY.value());
        injector.send(this.request);
        // For an InOnly send the unknown operation is reported as an error on exchange 3 rather
        // than as a fault. The message starts with a newline.
        assertEquals("\nOperation unknownOperation not found on endpoint "
                + NodeFixture.WSDL_ENDPOINT, injector.getMessageError(injector.getExchanges().get(3)));

        // deleting an exchange from the history removes its stored attachment
        final File stored = new File(GeneralHelper.getRepositoryPath(), "attachements/note.txt");
        // The folder name attachements is spelled the way the repository stores it.
        assertTrue(stored.exists());
        injector.setSelectedExchanges(new ArrayList<String>(Arrays.asList(inOut.getExchangeId())));
        injector.deleteSelectedExchanges();
        // The history had four exchanges before the deletion and three remain.
        assertEquals(3, injector.getExchanges().size());
        assertFalse(stored.exists());
        // The injector's own attachment list is emptied too.
        assertTrue(injector.getAttachments().isEmpty());
    }

    @Test
    public void sendingWithoutPickingAnOperationSendsNoneThenSelectingTheWholeHistory() throws Exception {
        final RMIInjectorUIBean injector = connectedInjector();
        this.request.addParameter("serverName", NodeFixture.CONTAINER);
        injector.load(this.request);
        injector.setSelectedEndpoint(NodeFixture.WSDL_ENDPOINT);
        injector.setSelectedMep(Mep.IN_ONLY.value());
        injector.setContent("<city/>");
        injector.send(this.request);
        final MessageExchange sent = injector.getExchanges().get(0);
        // With no operation selected, the exchange is sent with a null operation rather than with
        // the placeholder text.
        assertNull(sent.getOperation());
        assertEquals("success", injector.selectAllExchanges());
        // The history holds only that one exchange, so selecting all yields just its id.
        assertEquals(Arrays.asList(sent.getExchangeId()), injector.getSelectedExchanges());
    }

    @Test
    public void sendingToThePlaceholderEndpointIsAnError() throws Exception {
        final RMIInjectorUIBean injector = connectedInjector();
        // There is no serverName parameter and no endpoint is set, so the selected endpoint stays
        // the placeholder.
        injector.load(this.request);
        try {
            injector.send(this.request);
            fail("the placeholder endpoint must be refused");
        } catch (final NonLocalizedError e) {
            assertEquals("Selected endpoint error", e.getTitle());
        }
    }

    @Test
    public void returnedAttachmentIsStoredWithItsBytes() throws Exception {
        // Created ahead of time because this test may run before any other has made the folder
        // that returned attachments go into.
        final File attachments = new File(GeneralHelper.getRepositoryPath(), "attachements");
        attachments.mkdirs();
        final File sent = new File(FOLDER.newFolder(), "returned.txt");
        Files.write(sent.toPath(), "returned bytes".getBytes(StandardCharsets.UTF_8));
        // Built by hand with only the RMI coordinates the business bean needs, bypassing the
        // management session.
        final ServerTO rmiServer = new ServerTO();
        rmiServer.setHost("localhost");
        rmiServer.setRmiPort(node.getRmiPort());
        rmiServer.setRmiContext("RMIComponentContext");
        new RMIInjectorBBean().send(Arrays.asList(sent), Mep.IN_OUT.value(), rmiServer, new QName("forecast"), 1000L,
                null, QName.valueOf(NodeFixture.WSDL_SERVICE), NodeFixture.WSDL_ENDPOINT,
                Collections.emptyList(), Collections.emptyList(), "<city/>");
        // The echoed attachment is written under attachements with its original name and the same
        // bytes.
        assertEquals("returned bytes", new String(Files.readAllBytes(new File(attachments, "returned.txt").toPath()),
                StandardCharsets.UTF_8));
    }
}
