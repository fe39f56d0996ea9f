/*
 * Keeps the connection settings a page edits through the getters and setters, and turns them into
 * a DomainTO when updateDomain runs. The port is held as text, so a form can post any value; it is
 * parsed only when connecting, and a bad value comes out as a NonLocalizedError, not a
 * NumberFormatException. Each failure of connecting or reading the topology is rethrown as a
 * NonLocalizedError with a short title and a message, so callers handle one error type. A failed
 * update leaves the previous domain in place.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.to.DomainTO;
import org.ow2.petals.tools.webconsole.util.TopologyHelper;

/**
 * Session bean ("managementUIBean") holding the connection to the current node and the domain read
 * from it.
 */
public class ManagementUIBean {

    /**
     * Connection defaults, used until a setter changes them; NodeFixture sets only the port and
     * relies on the other three.
     */
    private String host = "localhost";

    private String port = "7700";

    private String login = "petals";

    private String password = "petals";

    /**
     * Null until updateDomain first succeeds; each later success replaces it as a whole.
     */
    private DomainTO domain;

    /**
     * Connects to the node, reads its topology and fills the domain with its servers' components,
     * service assemblies, shared libraries and endpoints.
     */
    public void updateDomain() throws NonLocalizedError {
        try {
            // Parsed before anything else, so a port such as "77a0" fails before any connection is
            // tried and lands in the NumberFormatException branch.
            final Integer jmxPort = Integer.valueOf(this.port);
            final ManagementService service = ManagementServiceFactory.getInstance().getService(this.host, jmxPort,
                    this.login, this.password);
            this.domain = TopologyHelper.getDomain(service.getTopology(), this.host, jmxPort, this.login,
                    this.password);
        } catch (final NumberFormatException e) {
            final NonLocalizedError error = new NonLocalizedError("Number format error", "The port value: "
                    + this.port + " is not properly formatted");
            // Only this branch sets a type on the error it throws.
            error.setType((short) 0);
            throw error;
        } catch (final PetalsServiceException e) {
            // The cause is chained here and in the next branch; the port error has no underlying
            // exception worth keeping.
            throw new NonLocalizedError("Petals service error", e.getLocalizedMessage(), e);
        } catch (final UnknownHostException e) {
            throw new NonLocalizedError("Unknown host error", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Reads the domain again from the current node, after a change made on it.
     */
    public void reconnect(final HttpServletRequest request) throws NonLocalizedError {
        // The request is not used: reconnecting is a fresh updateDomain with the settings already
        // held.
        updateDomain();
    }

    public DomainTO getDomain() {
        return this.domain;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(final String login) {
        this.login = login;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
