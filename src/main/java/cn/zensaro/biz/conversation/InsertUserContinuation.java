package cn.zensaro.biz.conversation;

import android.content.ContentValues;

import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/** After a user row was inserted: passes the change on. Answers whether the row was inserted. */
final class InsertUserContinuation implements Continuation<Long, Task<Boolean>> {
    private final CachedUser user;
    private final ContentValues values;

    InsertUserContinuation(CachedUser user, ContentValues values) {
        this.user = user;
        this.values = values;
    }

    @Override
    public Task<Boolean> then(Task<Long> task) {
        Long rowId = task.getResult();
        boolean inserted = rowId != null && rowId > 0;
        if (inserted) {
            UserDao.applyUserUpdate(user, values);
        }
        return Task.forResult(inserted);
    }
}
