package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;

// A group event whose work is to fetch the group's data again from the server.
public abstract class GroupRefreshTask extends EventTask {
    GroupRefreshTask(PendingMessage info) {
        super(info);
    }

    @Override
    protected final void doWork() {
        new GetGroupInfoTask(request.getGroupId(), null, false).execute();
    }
}
