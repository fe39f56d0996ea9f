/* Stand-in for the OpenSuit web framework (not served): an error shown to the user as a title and a message. */
package org.ow2.opensuit.core.error;

public class NonLocalizedError extends Exception {

    private static final long serialVersionUID = 1L;

    private final String title;

    private short type;

    public NonLocalizedError(final String title, final String message) {
        super(message);
        this.title = title;
    }

    public NonLocalizedError(final String title, final String message, final Throwable cause) {
        super(message, cause);
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setType(final short type) {
        this.type = type;
    }
}
