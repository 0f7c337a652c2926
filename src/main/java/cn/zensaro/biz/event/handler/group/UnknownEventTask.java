package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.common.log.Logger;

// An event type the factory does not know: nothing to do.
public class UnknownEventTask extends EventTask {
    private static final String tag = UnknownEventTask.class.getSimpleName();

    UnknownEventTask(PendingMessage info) {
        super(info);
    }

    @Override
    protected final void doWork() {
        Logger.warn(tag, "unknown event " + request.getEventType() + " ignored");
    }
}
