/*
 * Sends command 122 with the group id as its one arg and userIds as members; the default answer
 * handling applies.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to remove members from a group.
public class DeleteGroupMembersTask extends RequestTask {
    public DeleteGroupMembersTask(long groupId, List<Long> userIds, long rid, long uid) {
        super(122, rid, uid, groupId, userIds);
    }
}
