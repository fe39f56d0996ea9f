/* Stand-in for the OpenSuit web framework (not served): an error named by a message key, with a message. */
package org.ow2.opensuit.core.error;

public class LocalizedError extends Exception {

    private static final long serialVersionUID = 1L;

    private final String key;

    public LocalizedError(final String key, final String message) {
        super(message);
        this.key = key;
    }

    /**
     * @return the message key, shown as the error's title
     */
    public String getTitle() {
        return this.key;
    }
}
