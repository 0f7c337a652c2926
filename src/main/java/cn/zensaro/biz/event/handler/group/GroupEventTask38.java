package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 38: the group's data is fetched again from the server.
public class GroupEventTask38 extends GroupRefreshTask {
    GroupEventTask38(PendingMessage info) {
        super(info);
    }
}
