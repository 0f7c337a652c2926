package cn.zensaro.biz.conversation;

import android.content.ContentValues;

import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/** After a user row was updated: passes the change on when asked to. */
final class UpdateUserContinuation implements Continuation<Boolean, Boolean> {
    private final boolean notify;
    private final CachedUser user;
    private final ContentValues values;

    UpdateUserContinuation(boolean notify, CachedUser user, ContentValues values) {
        this.notify = notify;
        this.user = user;
        this.values = values;
    }

    @Override
    public Boolean then(Task<Boolean> task) {
        boolean updated = Boolean.TRUE.equals(task.getResult());
        if (updated && notify) {
            UserDao.applyUserUpdate(user, values);
        }
        return updated;
    }
}
