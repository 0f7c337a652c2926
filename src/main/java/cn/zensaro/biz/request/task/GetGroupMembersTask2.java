package cn.zensaro.biz.request.task;

import java.util.List;

// Asks for a group's members.
public class GetGroupMembersTask2 extends RequestTask {
    public GetGroupMembersTask2(long groupId, List<Long> userIds, long uid, long rid) {
        super(120, rid, uid, groupId, userIds);
    }
}
