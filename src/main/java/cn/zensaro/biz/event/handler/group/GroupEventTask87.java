package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 87: the group's data is fetched again from the server.
public class GroupEventTask87 extends GroupRefreshTask {
    GroupEventTask87(PendingMessage info) {
        super(info);
    }
}
