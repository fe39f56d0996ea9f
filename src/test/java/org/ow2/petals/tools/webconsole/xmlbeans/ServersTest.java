/*
 * Checks that the shipped configuration loads, and that XmlInstantiator rejects bad configurations
 * with a SAXException whose message names the problem.
 */
package org.ow2.petals.tools.webconsole.xmlbeans;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.xmlmap.XmlInstantiator;
import org.xml.sax.SAXException;

public class ServersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsShippedConfiguration() throws Exception {
        // Passes as long as main does not throw.
        Servers.main(new String[0]);
    }

    private void assertRefused(final String servers, final String expected) throws Exception {
        final File file = this.folder.newFile();
        // The fragment is wrapped in a servers root in the xmlbeans namespace so that only its
        // content is judged.
        Files.write(file.toPath(), ("<servers xmlns='java:org.ow2.petals.tools.webconsole.xmlbeans'>" + servers
                + "</servers>").getBytes(StandardCharsets.UTF_8));
        try {
            XmlInstantiator.instantiate(file.toURI().toURL(), null);
            fail("accepted: " + servers);
        }
        catch (final SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    @Test
    public void refusesInvalidConfiguration() throws Exception {
        // An empty host attribute is rejected with Wrong host.
        assertRefused("<server host='' port='7700' login='petals' password='petals'/>", "Wrong host");
        // A servers root with no server inside is rejected, with a message mentioning servers.
        assertRefused("", "servers");
    }
}
