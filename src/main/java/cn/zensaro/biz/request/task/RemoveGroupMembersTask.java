/*
 * Sends ADD_GROUP_MEMBERS with groupId as an arg and userIds as members; the callback gets code
 * and desc.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to add members to a group (RequestDispatcher.addGroupMembers).
public class RemoveGroupMembersTask extends RequestTask {
    public RemoveGroupMembersTask(long groupId, List<Long> userIds, long rid, long uid) {
        super(ADD_GROUP_MEMBERS, rid, uid, groupId, userIds);
    }
}
