package cn.jpush.im.android.api;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Entry point of the chat API. Interim form: the chat core (cn.zensaro) is not joined yet, so
 * every call answers its callback with an error and nobody is logged in.
 */
public class JMessageClient {
    private static final int NOT_JOINED = -1;
    private static final String NOT_JOINED_MSG = "chat core is not joined yet";

    public static void login(String userName, String password, BasicCallback callback) {
        callback.gotResult(NOT_JOINED, NOT_JOINED_MSG);
    }

    public static void register(String userName, String password, BasicCallback callback) {
        callback.gotResult(NOT_JOINED, NOT_JOINED_MSG);
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public static UserInfo getMyInfo() {
        return null;
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        callback.gotResult(NOT_JOINED, NOT_JOINED_MSG);
    }

    public static void logout() {
    }
}
