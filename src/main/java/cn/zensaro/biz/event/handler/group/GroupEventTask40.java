package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 40: the group's data is fetched again from the server.
public class GroupEventTask40 extends GroupRefreshTask {
    GroupEventTask40(PendingMessage info) {
        super(info);
    }
}
