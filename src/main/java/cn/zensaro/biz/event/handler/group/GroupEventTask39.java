package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;

// Group event 39: the group's data is fetched again from the server.
public class GroupEventTask39 extends EventTask {
    GroupEventTask39(PendingMessage info) {
        super(info);
    }

    @Override
    protected final void doWork() {
        new GetGroupInfoTask(request.getGroupId(), null, false).execute();
    }
}
