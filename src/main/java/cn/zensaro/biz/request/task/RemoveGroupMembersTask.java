package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to remove members from a group.
public class RemoveGroupMembersTask extends RequestTask {
    public RemoveGroupMembersTask(long groupId, List<Long> userIds, long rid, long uid) {
        super(138, rid, uid, groupId, userIds);
    }
}
