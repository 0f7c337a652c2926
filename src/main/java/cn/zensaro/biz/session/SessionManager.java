/*
 * Keeps no state of its own; clear() resets only IdProvider's session key.
 */
package cn.zensaro.biz.session;

import cn.zensaro.biz.IdProvider;

/** The login session: its key. */
public final class SessionManager {
    private SessionManager() {
    }

    /** Ends the session. */
    public static void clear() {
        IdProvider.setSessionKey(0);
    }
}
