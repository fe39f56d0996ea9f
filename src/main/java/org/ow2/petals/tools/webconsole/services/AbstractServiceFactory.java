package org.ow2.petals.tools.webconsole.services;

/**
 * Base of the factories that hand out the console's services.
 */
public abstract class AbstractServiceFactory {

    /**
     * Fails with PetalsServiceException when the service can't be handed out.
     */
    public abstract PetalsService getService() throws PetalsServiceException;
}
