/*
 * Sends generic results to gotResult with a list of UserInfo, which is null when no list is
 * supplied.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/** Answers with the infos of several users. */
public abstract class GetUserInfoListCallback extends BasicCallback {
    /**
     * With no argument, BasicCallback's default of delivery on the UI thread is kept.
     */
    public GetUserInfoListCallback() {
    }

    public GetUserInfoListCallback(boolean runInUIThread) {
        super(runInUIThread);
    }

    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        // A plain result has no list, so implementors get null, not an empty list.
        gotResult(responseCode, responseMessage, (List<UserInfo>) null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // Only the list itself is cast and its elements are not checked, so a list of other
        // objects fails only when an element is read as UserInfo.
        gotResult(responseCode, responseMessage, params != null && params.length > 0 ? (List<UserInfo>) params[0] : null);
    }
}
