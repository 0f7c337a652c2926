/*
 * Sends command 124 with args [groupId, role].
 */
package cn.zensaro.biz.request.task;

// Asks to change a group member's role.
public class UpdateGroupMemberTask extends RequestTask {
    public UpdateGroupMemberTask(long groupId, int role, long rid, long uid) {
        super(124, rid, uid, groupId, role);
    }
}
