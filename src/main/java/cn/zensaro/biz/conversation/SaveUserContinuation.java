package cn.zensaro.biz.conversation;

import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/** Updates the user's row when the lookup found one, inserts it otherwise. */
final class SaveUserContinuation implements Continuation<Boolean, Task<Boolean>> {
    private final CachedUser user;

    SaveUserContinuation(CachedUser user) {
        this.user = user;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Task<Boolean> then(Task<Boolean> task) {
        if (Boolean.TRUE.equals(task.getResult())) {
            return UserDao.updateUserAsync(user, true, false, false, false);
        }
        return UserDao.insertUserAsync(user);
    }
}
