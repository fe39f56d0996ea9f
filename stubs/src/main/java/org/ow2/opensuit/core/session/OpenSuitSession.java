/* Stand-in for the OpenSuit web framework (not served): the request being served, set by the host. */
package org.ow2.opensuit.core.session;

import javax.servlet.http.HttpServletRequest;

public final class OpenSuitSession {

    private static final ThreadLocal<HttpServletRequest> CURRENT = new ThreadLocal<HttpServletRequest>();

    private OpenSuitSession() {
    }

    public static HttpServletRequest getCurrentRequest() {
        return CURRENT.get();
    }

    public static void setCurrentRequest(final HttpServletRequest request) {
        CURRENT.set(request);
    }
}
