package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 88: the group's data is fetched again from the server.
public class GroupEventTask88 extends GroupRefreshTask {
    GroupEventTask88(PendingMessage info) {
        super(info);
    }
}
