package cn.zensaro.biz.dispatch;

/** Whether the messages received while offline have been synced in this session. */
public final class OfflineSyncManager {
    private static final OfflineSyncManager INSTANCE = new OfflineSyncManager();
    private volatile boolean started;

    public static OfflineSyncManager getInstance() {
        return INSTANCE;
    }

    /** Marks the sync as started; false when it already was (a full sync always starts again). */
    public boolean start(boolean full) {
        boolean wasStarted = started;
        started = true;
        return full || !wasStarted;
    }

    public boolean isStarted() {
        return started;
    }

    public void clear() {
        started = false;
    }
}
