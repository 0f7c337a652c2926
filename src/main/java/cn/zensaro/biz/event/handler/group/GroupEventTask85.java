package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;

// Group event 85: the group's data is fetched again from the server.
public class GroupEventTask85 extends EventTask {
    GroupEventTask85(PendingMessage info) {
        super(info);
    }

    @Override
    protected final void doWork() {
        new GetGroupInfoTask(request.getGroupId(), null, false).execute();
    }
}
