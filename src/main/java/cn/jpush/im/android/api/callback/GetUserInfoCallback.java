/*
 * Sends generic results to gotResult with a UserInfo, which is null when none is supplied, and
 * lets the caller pick the delivery thread.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/** Answers with a user's info. */
public abstract class GetUserInfoCallback extends BasicCallback {
    public GetUserInfoCallback(boolean runInUIThread) {
        // The flag is handed to BasicCallback, which keeps it for isRunInUIThread.
        super(runInUIThread);
    }

    public abstract void gotResult(int responseCode, String responseMessage, UserInfo info);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        // A plain result has no user, so implementors get null.
        gotResult(responseCode, responseMessage, (UserInfo) null);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // The first extra must be a UserInfo or null; null or empty extras give null.
        gotResult(responseCode, responseMessage, params != null && params.length > 0 ? (UserInfo) params[0] : null);
    }
}
