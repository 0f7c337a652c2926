/*
 * Builds the request from the group id and user list, taking uid before rid unlike
 * AddGroupMembersTask.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to add users to a group.
public class AddGroupTask extends RequestTask {
    public AddGroupTask(long groupId, List<Long> userIds, long uid, long rid) {
        super(146, rid, uid, groupId, userIds);
    }
}
