/*
 * Drives a ManagementService against one EsbNode shared by the whole class. The node starts before
 * the first test and closes after the last, so each test sees the state the earlier ones left.
 * Each test undoes what it changes: the SOAP component is started again, and the component,
 * library and assemblies it installs are removed, so no test relies on another's leftovers.
 * assertRefused accepts only a PetalsServiceException; any other exception still fails the test.
 */
package org.ow2.petals.tools.webconsole.services.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.ow2.petals.tools.webconsole.NodeFixture.identification;
import static org.ow2.petals.tools.webconsole.NodeFixture.jbi;
import static org.ow2.petals.tools.webconsole.NodeFixture.zip;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.petals.tools.webconsole.NodeFixture;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.standin.node.EsbNode;

/**
 * Node administration through ManagementServiceFactory, as the console's pages use it.
 */
public class ManagementServiceJMXImplTest {

    /**
     * A class rule, so the folder lives as long as the node and holds the archives of every test.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * Static, because the node is started once for the class in startNode.
     */
    private static EsbNode node;

    private static ManagementService service;

    @BeforeClass
    public static void startNode() throws Exception {
        node = NodeFixture.startNode();
        service = NodeFixture.service(node);
    }

    @AfterClass
    public static void stopNode() throws Exception {
        node.close();
    }

    /**
     * Unlike Runnable, this lets a lambda throw the checked PetalsServiceException.
     */
    private interface Step {
        void run() throws PetalsServiceException;
    }

    private static void assertRefused(final Step step) {
        try {
            step.run();
            // Reached only when the step returns normally; fail throws an AssertionError, which
            // the catch below does not take.
            fail("the node should have refused");
        } catch (final PetalsServiceException e) {
            // refused, as expected
        }
    }

    private static List<String> names(final ObjectName[] components) {
        final List<String> names = new ArrayList<String>();
        for (final ObjectName component : components) {
            // Keeps the "name" key property of each ObjectName; an ObjectName without that key
            // adds null.
            names.add(component.getKeyProperty("name"));
        }
        return names;
    }

    /**
     * Looks an attribute up by name and returns the first match, or null when no key has that
     * name.
     */
    private static Object attribute(final Map<MBeanAttributeInfo, Object> attributes, final String name) {
        for (final Map.Entry<MBeanAttributeInfo, Object> entry : attributes.entrySet()) {
            if (entry.getKey().getName().equals(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void setAttribute(final Map<MBeanAttributeInfo, Object> attributes, final String name,
            final Object value) {
        // Writes through entry.setValue, so the map the service returned is changed in place; an
        // unknown name changes nothing.
        for (final Map.Entry<MBeanAttributeInfo, Object> entry : attributes.entrySet()) {
            if (entry.getKey().getName().equals(name)) {
                entry.setValue(value);
            }
        }
    }

    @Test
    public void componentLifecycle() throws Exception {
        final String bc = NodeFixture.SOAP;
        // The component is expected to start out started, so starting it again is refused; it then
        // goes through stopped, shutdown and started again, and each repeated step is refused.
        assertRefused(() -> service.startComponent(bc));
        service.stopComponent(bc);
        assertEquals("Stopped", service.getComponentState(bc));
        assertRefused(() -> service.stopComponent(bc));
        service.shutdownComponent(bc);
        assertEquals("Shutdown", service.getComponentState(bc));
        assertRefused(() -> service.shutdownComponent(bc));
        // Ends started, as found, because serviceAssemblyLifecycle deploys a unit onto this same
        // component.
        service.startComponent(bc);
        assertEquals("Started", service.getComponentState(bc));
        // An unknown component is refused rather than reported with some state.
        assertRefused(() -> service.getComponentState("no-such-component"));
    }

    @Test
    public void componentInstalledFromArchiveWithItsAttributes() throws Exception {
        // The descriptor carries a threads element in its own namespace, which the assertions
        // below read back as the "threads" attribute with the value "4".
        final URL archive = zip(FOLDER.getRoot(), "se-test.zip", "META-INF/jbi.xml", jbi("<component type=\"service-engine\">"
                + identification("se-test") + "<c:threads xmlns:c=\"urn:test:config\">4</c:threads></component>"))
                .toURI().toURL();
        // Reading the archive's configuration also loads its installer, whose name
        // getLoadedInstaller then reports.
        final Map<MBeanAttributeInfo, Object> attributes = service.getConfigComponent(archive);
        assertEquals("se-test", service.getLoadedInstaller());
        assertEquals("4", attribute(attributes, "threads"));
        // The edited map goes back to installComponent, so the installed component is expected to
        // have threads at 8, not 4.
        setAttribute(attributes, "threads", "8");
        service.installComponent(archive, attributes, service.getLoadedInstaller());
        // se-test is listed among the engines but not in componentsInventory.
        assertTrue(names(service.enginesInventory()).contains("se-test"));
        assertFalse(names(service.componentsInventory()).contains("se-test"));

        final Map<MBeanAttributeInfo, Object> runtime = service.recoverRuntimeAttributes("se-test");
        assertEquals("8", attribute(runtime, "threads"));
        setAttribute(runtime, "threads", "16");
        // Runtime attributes follow the same round trip: read, edit in the map, write back, read
        // again.
        service.setRuntimeAttributes(runtime, "se-test");
        assertEquals("16", attribute(service.recoverRuntimeAttributes("se-test"), "threads"));

        service.uninstallComponent("se-test");
        assertFalse(names(service.enginesInventory()).contains("se-test"));

        // an installer loaded then forced out can no longer install
        service.getConfigComponent(archive);
        // The attribute map from above is reused; only the unloaded installer makes this install
        // fail.
        service.forceUnloadInstaller("se-test");
        assertRefused(() -> service.installComponent(archive, attributes, "se-test"));
    }

    @Test
    public void sharedLibraryInstalledAndUninstalled() throws Exception {
        final URL archive = zip(FOLDER.getRoot(), "sl-test.zip", "META-INF/jbi.xml",
                jbi("<shared-library>" + identification("sl-test") + "</shared-library>")).toURI().toURL();
        service.installSharedLibrary(archive);
        // Exactly one library is installed, so the inventory must be that single name.
        assertEquals(Arrays.asList("sl-test"), Arrays.asList(service.sharedLibrariesInventory()));
        service.uninstallSharedLibrary("sl-test");
        assertEquals(0, service.sharedLibrariesInventory().length);
        // Uninstalling a library that is no longer there is refused.
        assertRefused(() -> service.uninstallSharedLibrary("sl-test"));
    }

    @Test
    public void serviceAssemblyLifecycle() throws Exception {
        final URL archive = NodeFixture.weatherAssembly(FOLDER.getRoot(), "sa-test", NodeFixture.SOAP).toURI().toURL();
        service.installServiceAssembly(archive);
        assertEquals(Arrays.asList("sa-test"), Arrays.asList(service.serviceAssembliesInventory()));
        // The assembly's one unit exposes one endpoint, visible once it is installed and before
        // any start.
        assertEquals(1, service.getAllEndpoints().size());
        // A freshly installed assembly is not started, so stopping it is refused.
        assertRefused(() -> service.stopServiceAssembly("sa-test"));
        service.startServiceAssembly("sa-test");
        assertEquals("Started", service.getServiceAssemblyState("sa-test"));
        assertRefused(() -> service.startServiceAssembly("sa-test"));
        // Shutdown and uninstall are both refused while the assembly is started; it must be
        // stopped and then shut down before it can be uninstalled.
        assertRefused(() -> service.shutdownServiceAssembly("sa-test"));
        assertRefused(() -> service.uninstallServiceAssembly("sa-test"));
        service.stopServiceAssembly("sa-test");
        service.shutdownServiceAssembly("sa-test");
        assertEquals("Shutdown", service.getServiceAssemblyState("sa-test"));
        service.uninstallServiceAssembly("sa-test");
        assertEquals(0, service.serviceAssembliesInventory().length);
        // Uninstalling removes the endpoint too, and an assembly that has been removed can no
        // longer be started.
        assertEquals(0, service.getAllEndpoints().size());
        assertRefused(() -> service.startServiceAssembly("sa-test"));

        // a started assembly is forced out at once
        service.installServiceAssembly(archive);
        service.startServiceAssembly("sa-test");
        // forceUnDeploy removes even a started assembly in one call, which leaves the inventory
        // empty for the other tests.
        service.forceUnDeploy("sa-test");
        assertEquals(0, service.serviceAssembliesInventory().length);

        // a unit must target an installed component
        final URL orphan = NodeFixture.weatherAssembly(FOLDER.getRoot(), "sa-orphan", "no-such-component").toURI()
                .toURL();
        // The orphan's unit targets "no-such-component", so installing it is refused.
        assertRefused(() -> service.installServiceAssembly(orphan));
    }
}
