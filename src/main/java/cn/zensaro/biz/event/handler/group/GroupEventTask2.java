package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 2: the group's data is fetched again from the server.
public class GroupEventTask2 extends GroupRefreshTask {
    GroupEventTask2(PendingMessage info) {
        super(info);
    }
}
