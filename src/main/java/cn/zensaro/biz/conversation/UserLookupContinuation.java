package cn.zensaro.biz.conversation;

import android.database.Cursor;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/** Whether the user lookup found a row. */
final class UserLookupContinuation implements Continuation<Cursor, Boolean> {
    @Override
    public Boolean then(Task<Cursor> task) {
        return UserDao.hasRecord(task.getResult());
    }
}
