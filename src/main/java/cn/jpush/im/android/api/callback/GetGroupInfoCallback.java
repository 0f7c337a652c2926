/*
 * Sends generic results to gotResult with a GroupInfo, which is null when none is supplied.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.api.BasicCallback;

/** Answers with a group's info. */
public abstract class GetGroupInfoCallback extends BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        // A plain result has no group, so implementors get null.
        gotResult(responseCode, responseMessage, (GroupInfo) null);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // The first extra must be a GroupInfo or null; null or empty extras give null.
        gotResult(responseCode, responseMessage, params != null && params.length > 0 ? (GroupInfo) params[0] : null);
    }
}
