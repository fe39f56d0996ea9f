/* Stand-in for the ESB's JMX client library: one of its failures. */
package org.ow2.petals.jmx.exception;

public class AdminDoesNotExistException extends Exception {

    public AdminDoesNotExistException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
