/*
 * Holds two lists of callbacks for each message being sent: completion callbacks and progress
 * callbacks. Both are keyed by target, app key and sequence joined with colons. Lookups return a
 * copy, so a caller can loop over the callbacks while another thread calls removeCallbacks.
 * removeCallbacks drops both lists for a key in one step under the class lock.
 */
package cn.zensaro.biz.util;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The callbacks waiting for a message being sent, by target, app key and sequence number. */
final class CallbackRegistry {
    private static final Map<String, List<BasicCallback>> CALLBACKS = new HashMap<>();
    private static final Map<String, List<ProgressUpdateCallback>> PROGRESS_CALLBACKS = new HashMap<>();

    private CallbackRegistry() {
    }

    private static String key(String target, String appKey, int sequence) {
        return target + ":" + appKey + ":" + sequence;
    }

    static synchronized Collection<BasicCallback> getCallbacks(String target, String appKey, int sequence) {
        List<BasicCallback> callbacks = CALLBACKS.get(key(target, appKey, sequence));
        // The result is null, not an empty collection, when nothing is stored under the key, so
        // callers must check for null.
        return callbacks == null ? null : new ArrayList<>(callbacks);
    }

    static synchronized Collection<ProgressUpdateCallback> getProgressCallbacks(String target, String appKey,
            int sequence) {
        List<ProgressUpdateCallback> callbacks = PROGRESS_CALLBACKS.get(key(target, appKey, sequence));
        return callbacks == null ? null : new ArrayList<>(callbacks);
    }

    static synchronized void removeCallbacks(String target, String appKey, int sequence) {
        CALLBACKS.remove(key(target, appKey, sequence));
        // Both maps are cleared under the same lock, so no reader sees progress callbacks left
        // without their completion list.
        PROGRESS_CALLBACKS.remove(key(target, appKey, sequence));
    }
}
