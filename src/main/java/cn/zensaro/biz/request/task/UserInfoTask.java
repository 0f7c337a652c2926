/*
 * Sends USER_INFO with userId as its arg. onAnswer turns the answer's UTF-8 JSON data into a
 * CachedUser, caches it, and passes it to the callback as its third value.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;

// Asks for a user's info; the user is kept and handed to the callback.
public class UserInfoTask extends RequestTask {
    public UserInfoTask(long userId, long rid, long uid) {
        super(USER_INFO, rid, uid, userId);
    }

    @Override
    protected void onAnswer(int code, RequestProtos.Answer answer) {
        // On a non-zero code the data is not read and the callback gets null, as it also does when
        // the JSON gives no user.
        CachedUser user = code == 0 ? JsonModels.toUser(answer.getData().toStringUtf8()) : null;
        if (user != null) {
            UserInfoCache.getInstance().saveUser(user);
        }
        ApiHelper.postCallback(callback, code, answer.getDesc(), user);
    }
}
