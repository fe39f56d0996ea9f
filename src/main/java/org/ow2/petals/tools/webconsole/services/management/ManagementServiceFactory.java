/*
 * Hands out ManagementService objects from a single lazily made factory. On each getService call
 * it builds a ManagementServiceJMXImpl bound to a new JMXClient for the given host, port and
 * credentials.
 */
package org.ow2.petals.tools.webconsole.services.management;

import org.ow2.petals.jmx.JMXClient;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;

/**
 * Gives management services connected to a node over JMX.
 */
public class ManagementServiceFactory {

    private static ManagementServiceFactory instance = null;

    /**
     * Synchronized so that concurrent first calls still create only one factory.
     */
    public static synchronized ManagementServiceFactory getInstance() {
        if (instance == null) {
            instance = new ManagementServiceFactory();
        }
        return instance;
    }

    /**
     * Opens a new JMX connection to the node on every call.
     */
    public ManagementService getService(final String host, final Integer port, final String login,
            final String password) throws PetalsServiceException {
        final ManagementServiceJMXImpl service = new ManagementServiceJMXImpl();
        try {
            service.setJmxClient(new JMXClient(host, port, login, password));
        } catch (final ConnectionErrorException e) {
            // A failed connection surfaces as a PetalsServiceException that keeps the client's
            // message and cause, and no service is returned.
            throw new PetalsServiceException(e.getMessage(), e);
        }
        return service;
    }
}
