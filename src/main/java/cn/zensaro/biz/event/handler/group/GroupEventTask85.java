package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 85: the group's data is fetched again from the server.
public class GroupEventTask85 extends GroupRefreshTask {
    GroupEventTask85(PendingMessage info) {
        super(info);
    }
}
