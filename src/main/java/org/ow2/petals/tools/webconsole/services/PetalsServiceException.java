package org.ow2.petals.tools.webconsole.services;

/**
 * Checked exception raised by the console's services when a node or an artifact can't be handled.
 */
public class PetalsServiceException extends Exception {

    /**
     * Fixed serialization id; change it only if the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    public PetalsServiceException(final String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString.
     */
    public PetalsServiceException(final Throwable cause) {
        super(cause);
    }

    public PetalsServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
