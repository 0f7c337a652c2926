package cn.zensaro.biz.conversation;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/** Whether the conversation row was inserted. */
final class ConversationStore$1$1 implements Continuation<Long, Boolean> {
    final ConversationStore$1 outer;

    ConversationStore$1$1(ConversationStore$1 outer) {
        this.outer = outer;
    }

    @Override
    public Boolean then(Task<Long> task) {
        Long rowId = task.getResult();
        return rowId != null && rowId > 0;
    }
}
