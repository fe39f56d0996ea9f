package org.ow2.petals.tools.webconsole.util;

/**
 * Checked exception raised by the console's own features (its configuration file).
 */
public class PetalsConsoleException extends Exception {

    /**
     * A fixed value keeps serialized instances readable across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    public PetalsConsoleException(final String message) {
        super(message);
    }

    public PetalsConsoleException(final Throwable cause) {
        super(cause);
    }
}
