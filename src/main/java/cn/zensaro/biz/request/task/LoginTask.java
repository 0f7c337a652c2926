/*
 * Sends LOGIN with texts [username, password, sdkVersion]. On a zero code it fills IdProvider and
 * the user cache and starts the heartbeat, all before the callback runs.
 */
package cn.zensaro.biz.request.task;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.request.RequestDispatcher;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;

// Logs a user in with the password's hash; on success the user, the session and the server time are kept.
public class LoginTask extends RequestTask {
    private final String username;
    private final String password;

    public LoginTask(String username, String password, String sdkVersion, long rid) {
        // uid is 0 because no user is known until the server answers.
        super(LOGIN, rid, 0, username, password, sdkVersion);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onAnswer(int code, RequestProtos.Answer answer) {
        if (code == 0) {
            IdProvider.setUserId(answer.getId());
            IdProvider.setUsername(username);
            IdProvider.setPassword(password);
            IdProvider.setAppKey(JCoreInterface.getAppKey());
            IdProvider.setServerTime(answer.getTime());
            IdProvider.setSessionKey(answer.getKey());
            // The answer's data holds the user as UTF-8 JSON. If JsonModels gives null, the login
            // still counts and nothing is cached.
            CachedUser user = JsonModels.toUser(answer.getData().toStringUtf8());
            if (user != null) {
                UserInfoCache.getInstance().saveUser(user);
            }
            RequestDispatcher.startHeartbeat();
        }
        // Runs for every code, and after the success branch, so the callback already sees the
        // stored session.
        ApiHelper.postCallback(callback, code, answer.getDesc());
    }
}
