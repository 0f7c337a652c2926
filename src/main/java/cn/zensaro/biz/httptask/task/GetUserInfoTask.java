/*
 * Builds the request path once in the constructor, by user id or by encoded name and app key. When
 * run, it fetches the JSON, converts it with JsonModels.toUser, saves the user in UserInfoCache
 * and posts the cached copy to the callback.
 */
package cn.zensaro.biz.httptask.task;

import android.net.Uri;

import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;

// Fetches a user's info (by id, or by name and app key), stores it and answers the callback.
public class GetUserInfoTask extends AbstractTask {
    private final String path;
    private final GetUserInfoCallback callback;

    public GetUserInfoTask(long uid, GetUserInfoCallback callback, boolean refresh, boolean notify, boolean save) {
        this.path = "/v1/users/" + uid;
        this.callback = callback;
    }

    public GetUserInfoTask(String username, String appKey, GetUserInfoCallback callback, boolean refresh, boolean notify, boolean save) {
        // Both values are URL-encoded, and a null app key becomes an empty parameter; e.g. name "a
        // b" with no key gives ?username=a%20b&appkey=.
        this.path = "/v1/users?username=" + Uri.encode(username) + "&appkey=" + Uri.encode(appKey == null ? "" : appKey);
        this.callback = callback;
    }

    @Override
    protected void doRequest() {
        String json = get(path);
        CachedUser user = JsonModels.toUser(json);
        // Covers both a failed request and a body with no user, since toUser returns null for a
        // null body.
        if (user == null) {
            if (callback != null) {
                ApiHelper.postCallback(callback, 871105, "user info not received");
            }
            return;
        }
        UserInfoCache.getInstance().saveUser(user);
        if (callback != null) {
            // Reads the user back after saving, so the callback receives the object the cache
            // returns for this id, not the freshly parsed one.
            ApiHelper.postCallback(callback, 0, "", UserInfoCache.getInstance().getUser(user.getUserID()));
        }
    }
}
