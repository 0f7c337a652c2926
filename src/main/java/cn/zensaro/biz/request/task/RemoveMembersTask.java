/*
 * Sends REMOVE_GROUP_MEMBERS with targetId as an arg and userIds as members; the constructor takes
 * uid before rid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to remove members from a group (RequestDispatcher.removeGroupMemberList).
public class RemoveMembersTask extends RequestTask {
    public RemoveMembersTask(long targetId, List<Long> userIds, long uid, long rid) {
        super(REMOVE_GROUP_MEMBERS, rid, uid, targetId, userIds);
    }
}
