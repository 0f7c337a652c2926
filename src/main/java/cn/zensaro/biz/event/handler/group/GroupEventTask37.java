package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 37: the group's data is fetched again from the server.
public class GroupEventTask37 extends GroupRefreshTask {
    GroupEventTask37(PendingMessage info) {
        super(info);
    }
}
