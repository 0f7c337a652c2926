package cn.zensaro.biz;

import android.content.Context;

/** Who is logged in, and the server time. */
public final class IdProvider {
    private static volatile long userId;
    private static volatile String username;
    private static volatile String password;
    private static volatile String appKey;
    private static volatile long serverTimeBase;
    private static volatile long localTimeBase;
    private static volatile int noDisturbGlobal;
    private static volatile int notificationFlags;
    private static volatile long sessionKey;

    private IdProvider() {
    }

    /** The logged-in user's id; 0 when nobody is logged in. */
    public static long getUserId() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String name) {
        username = name;
    }

    public static void setPassword(String pwd) {
        password = pwd;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static Context getContext() {
        return BizConfig.context;
    }

    public static boolean isLoggedIn() {
        return userId != 0;
    }

    /** Records the server's time, as read now on this device. */
    public static void setServerTime(long serverTime) {
        serverTimeBase = serverTime;
        localTimeBase = System.currentTimeMillis();
    }

    public static long getServerTimeBase() {
        return serverTimeBase;
    }

    public static long getLocalTimeBase() {
        return localTimeBase;
    }

    /** The server's time now, estimated from the last recorded one. */
    public static long getServerTime() {
        return serverTimeBase + (System.currentTimeMillis() - localTimeBase);
    }

    public static int getNoDisturbGlobal() {
        return noDisturbGlobal;
    }

    public static int getNotificationFlags() {
        return notificationFlags;
    }

    public static void setSessionKey(long key) {
        sessionKey = key;
    }

    /** The login session's key (the argument is the user id it is asked for). */
    public static long getSessionKey(long uid) {
        return sessionKey;
    }

    /** The heartbeat's owner (the user it is asked for), its group (none) and this platform (Android, 0). */
    public static long getOwnerId(long uid) {
        return uid;
    }

    public static long getGroupId(long uid) {
        return 0L;
    }

    public static int getPlatform() {
        return 0;
    }
}
