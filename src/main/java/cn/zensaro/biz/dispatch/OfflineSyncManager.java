package cn.zensaro.biz.dispatch;

/** The sync of the messages received while offline. Each sync starts in full, so no state is kept and clear() has nothing to drop. */
public final class OfflineSyncManager {
    private static final OfflineSyncManager INSTANCE = new OfflineSyncManager();

    public static OfflineSyncManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
