package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 8: the group's data is fetched again from the server.
public class GroupEventTask8 extends GroupRefreshTask {
    GroupEventTask8(PendingMessage info) {
        super(info);
    }
}
