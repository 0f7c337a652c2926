/*
 * Sends a nickname change and, once the server answers, updates the user cache before reporting to
 * the callback.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;

// Asks to change a user's nickname; on success the kept user takes it.
public class ChangeNicknameTask extends RequestTask {
    /**
     * Kept so onAnswer() can update the cache with the values that were requested.
     */
    private final long userId;
    private final String nickname;

    public ChangeNicknameTask(long userId, String nickname, long rid, long uid) {
        super(NICKNAME, rid, uid, userId, nickname);
        this.userId = userId;
        this.nickname = nickname;
    }

    @Override
    protected void onAnswer(int code, RequestProtos.Answer answer) {
        if (code == 0) {
            UserInfoCache.getInstance().updateNickname(userId, nickname);
        }
        // The callback gets the answer's description on success and failure alike.
        ApiHelper.postCallback(callback, code, answer.getDesc());
    }
}
