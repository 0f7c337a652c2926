package cn.zensaro.biz.httptask.task;

import android.net.Uri;

import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.common.util.JsonUtil;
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
        this.path = "/v1/users?username=" + Uri.encode(username) + "&appkey=" + Uri.encode(appKey == null ? "" : appKey);
        this.callback = callback;
    }

    @Override
    protected void doRequest() {
        String json = get(path);
        UserEntity entity = json == null ? null : JsonUtil.fromJson(json, UserEntity.class);
        if (entity == null) {
            if (callback != null) {
                ApiHelper.postCallback(callback, 871105, "user info not received");
            }
            return;
        }
        CachedUser user = new CachedUser();
        user.setUserID(entity.uid);
        user.setUserName(entity.username);
        user.setAppKey(entity.appkey);
        user.setNickname(entity.nickname);
        user.setAvatar(entity.avatar);
        user.setSignature(entity.signature);
        user.setRegion(entity.region);
        user.setAddress(entity.address);
        user.setmTime(entity.mtime);
        user.setGenderText(entity.gender == null ? "" : entity.gender);
        UserInfoCache.getInstance().saveUser(user);
        if (callback != null) {
            ApiHelper.postCallback(callback, 0, "", UserInfoCache.getInstance().getUser(entity.uid));
        }
    }

    static class UserEntity {
        long uid;
        String username;
        String appkey;
        String nickname;
        String avatar;
        String signature;
        String region;
        String address;
        String gender;
        long mtime;
    }
}
