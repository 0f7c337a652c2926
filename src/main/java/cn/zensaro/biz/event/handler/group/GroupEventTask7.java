package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;

// Group event 7: the group's data is fetched again from the server.
public class GroupEventTask7 extends EventTask {
    GroupEventTask7(PendingMessage info) {
        super(info);
    }

    @Override
    protected final void doWork() {
        new GetGroupInfoTask(request.getGroupId(), null, false).execute();
    }
}
