package cn.zensaro.biz.session;

import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.dispatch.OfflineSyncManager;

/** The login session: its key and its sync state. */
public final class SessionManager {
    private SessionManager() {
    }

    /** Ends the session. */
    public static void clear() {
        IdProvider.setSessionKey(0);
        OfflineSyncManager.getInstance().clear();
    }
}
