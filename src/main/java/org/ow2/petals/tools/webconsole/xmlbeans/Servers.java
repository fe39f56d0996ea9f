/*
 * Root of the console's XML server list, mapped by the xmlmap annotations so that each direct
 * child element becomes a Server. The main method loads src/main/resources/webconsole.xml,
 * resolved against the working directory, and casts the instantiated root to Servers.
 */
package org.ow2.petals.tools.webconsole.xmlbeans;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.ow2.opensuit.xmlmap.XmlInstantiator;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.xml.sax.SAXException;

@XmlElement
public class Servers {

    /**
     * Filled only from direct child elements; minOccurs = 1 requires at least one server entry.
     */
    @XmlChildren(direct = true, minOccurs = 1)
    private Server[] servers;

    public static void main(final String[] args) throws MalformedURLException, IOException, SAXException,
            ParserConfigurationException, FactoryConfigurationError {
        final File f = new File("src/main/resources/webconsole.xml");
        final XmlInstantiator xi = XmlInstantiator.instantiate(f.toURI().toURL(), null);
        final Servers servers = (Servers) xi.getRoot();
    }

    /**
     * @return the servers
     */
    public Server[] getServers() {
        return this.servers;
    }

    /**
     * @param servers
     *            the servers to set
     */
    public void setServers(Server[] servers) {
        this.servers = servers;
    }

}
