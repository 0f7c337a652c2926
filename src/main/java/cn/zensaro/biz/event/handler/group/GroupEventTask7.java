package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 7: the group's data is fetched again from the server.
public class GroupEventTask7 extends GroupRefreshTask {
    GroupEventTask7(PendingMessage info) {
        super(info);
    }
}
