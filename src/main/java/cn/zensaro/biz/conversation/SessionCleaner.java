package cn.zensaro.biz.conversation;

/** Drops the stored id list of a session key once it was trimmed in memory (as ListCleaner does). */
public final class SessionCleaner {
    private SessionCleaner() {
    }

    public static void cleanSession(String key) {
        ListCleaner.cleanList(key);
    }
}
