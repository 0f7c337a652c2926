/*
 * Sends LEAVE_GROUP with groupId as an arg and userIds as members; the constructor takes uid
 * before rid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks that the members leave a group (RequestDispatcher.leaveGroup).
public class GetGroupMembersTask2 extends RequestTask {
    public GetGroupMembersTask2(long groupId, List<Long> userIds, long uid, long rid) {
        super(LEAVE_GROUP, rid, uid, groupId, userIds);
    }
}
