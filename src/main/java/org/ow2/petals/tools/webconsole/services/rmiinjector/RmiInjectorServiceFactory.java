/*
 * Lazily creates one factory and, on the first getService call, one RmiInjectorServiceImpl, both
 * under a lock.
 */
package org.ow2.petals.tools.webconsole.services.rmiinjector;

import org.ow2.petals.tools.webconsole.services.AbstractServiceFactory;

public class RmiInjectorServiceFactory extends AbstractServiceFactory {

    private static RmiInjectorServiceFactory instance = null;

    private RmiInjectorService service = null;

    /**
     * Typed as the abstract factory, so getService called through this result gives a
     * PetalsService that callers must cast.
     */
    public static synchronized AbstractServiceFactory getInstance() {
        if (instance == null) {
            instance = new RmiInjectorServiceFactory();
        }
        return instance;
    }

    /** Every caller shares the same service object. */
    @Override
    public synchronized RmiInjectorService getService() {
        if (service == null) {
            service = new RmiInjectorServiceImpl();
        }
        return service;
    }
}
