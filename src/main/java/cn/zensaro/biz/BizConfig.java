/*
 * Static settings filled in by JMessageClient.init and read across the SDK.
 */
package cn.zensaro.biz;

import android.content.Context;

/** The SDK's settings, set when it is initialised. */
public final class BizConfig {
    /** The application context; null until the SDK is initialised. */
    public static Context context;
    /** Non-null once the SDK is initialised. */
    public static Object instance;
    /**
     * False until set elsewhere.
     */
    public static boolean notificationsDisabled;
    /** Key of the conversation the user has open (no notifications for it). */
    public static String activeConversationKey;
    /**
     * Starts at 1 until it is set.
     */
    public static float density = 1f;
    /**
     * The host and port start empty: null and 0.
     */
    public static String resourceHost;
    public static int resourcePort;
    /** Name under which a deleted conversation is reported. */
    public static String conversationDeleteEvent;
    /** Directory of the downloaded avatars. */
    public static String avatarDir;

    private BizConfig() {
    }

    /** Called when a no-disturb flag changed; nothing keeps the no-disturb state in memory. */
    public static void refreshNoDisturb() {
    }

    public static void clear() {
        // Only the open conversation key is reset; the context and the other settings stay as they
        // are.
        activeConversationKey = null;
    }
}
