package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 1: the group's data is fetched again from the server.
public class GroupEventTask1 extends GroupRefreshTask {
    GroupEventTask1(PendingMessage info) {
        super(info);
    }
}
