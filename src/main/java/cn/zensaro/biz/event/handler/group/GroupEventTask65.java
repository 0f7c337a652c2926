package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 65: the group's data is fetched again from the server.
public class GroupEventTask65 extends GroupRefreshTask {
    GroupEventTask65(PendingMessage info) {
        super(info);
    }
}
