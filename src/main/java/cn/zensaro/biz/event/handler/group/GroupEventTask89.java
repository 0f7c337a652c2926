package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 89: the group's data is fetched again from the server.
public class GroupEventTask89 extends GroupRefreshTask {
    GroupEventTask89(PendingMessage info) {
        super(info);
    }
}
