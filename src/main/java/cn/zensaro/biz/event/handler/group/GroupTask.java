package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// A group event whose work is to clear cached data.
public abstract class GroupTask extends EventTask {
    GroupTask(PendingMessage info) {
        super(info);
    }

    protected abstract void clearCache();

    @Override
    protected final void doWork() {
        clearCache();
    }
}
