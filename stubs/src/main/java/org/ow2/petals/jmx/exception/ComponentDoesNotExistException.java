/* Stand-in for the ESB's JMX client library: one of its failures. */
package org.ow2.petals.jmx.exception;

public class ComponentDoesNotExistException extends Exception {

    public ComponentDoesNotExistException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
