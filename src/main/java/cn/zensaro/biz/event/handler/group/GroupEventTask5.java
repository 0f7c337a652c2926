package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;

// Group event 5: the group's data is fetched again from the server.
public class GroupEventTask5 extends GroupRefreshTask {
    GroupEventTask5(PendingMessage info) {
        super(info);
    }
}
