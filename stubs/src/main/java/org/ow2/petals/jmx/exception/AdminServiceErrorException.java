/* Stand-in for the ESB's JMX client library: one of its failures. */
package org.ow2.petals.jmx.exception;

public class AdminServiceErrorException extends Exception {

    public AdminServiceErrorException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
