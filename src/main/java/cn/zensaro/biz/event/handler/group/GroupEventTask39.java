package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 39: the group's data is fetched again from the server.
public class GroupEventTask39 extends GroupRefreshTask {
    GroupEventTask39(PendingMessage info) {
        super(info);
    }
}
