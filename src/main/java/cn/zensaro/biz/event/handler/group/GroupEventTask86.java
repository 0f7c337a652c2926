package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 86: the group's data is fetched again from the server.
public class GroupEventTask86 extends GroupRefreshTask {
    GroupEventTask86(PendingMessage info) {
        super(info);
    }
}
