package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to remove members.
public class RemoveMembersTask extends RequestTask {
    public RemoveMembersTask(long targetId, List<Long> userIds, long uid, long rid) {
        super(151, rid, uid, targetId, userIds);
    }
}
