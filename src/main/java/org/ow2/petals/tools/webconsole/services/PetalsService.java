package org.ow2.petals.tools.webconsole.services;

/**
 * Marker of the services handed out by the service factories.
 */
public interface PetalsService {
}
