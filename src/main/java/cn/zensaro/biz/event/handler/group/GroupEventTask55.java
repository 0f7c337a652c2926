package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 55: the group's data is fetched again from the server.
public class GroupEventTask55 extends GroupRefreshTask {
    GroupEventTask55(PendingMessage info) {
        super(info);
    }
}
