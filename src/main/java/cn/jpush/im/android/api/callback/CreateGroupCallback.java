/*
 * Turns the generic result into one that carries the new group's id, and uses 0 when no id is
 * supplied.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

/** Result of creating a group: the new group's id. */
public abstract class CreateGroupCallback extends BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage, long groupId);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        // A plain result carries no id, so implementors see 0.
        gotResult(responseCode, responseMessage, 0L);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // Only a Long first extra is used: {42L} gives 42, while an Integer 42, a string or no
        // extras give 0.
        gotResult(responseCode, responseMessage,
                params != null && params.length > 0 && params[0] instanceof Long ? (Long) params[0] : 0L);
    }
}
