package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 10: the group's data is fetched again from the server.
public class GroupEventTask10 extends GroupRefreshTask {
    GroupEventTask10(PendingMessage info) {
        super(info);
    }
}
