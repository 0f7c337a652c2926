/*
 * Builds the request from the group id and user list, taking rid before uid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to add members to a group.
public class AddGroupMembersTask extends RequestTask {
    public AddGroupMembersTask(long groupId, List<Long> userIds, long rid, long uid) {
        super(125, rid, uid, groupId, userIds);
    }
}
