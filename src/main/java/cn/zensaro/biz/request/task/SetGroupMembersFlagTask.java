/*
 * Sends command 150 with args [groupId, flag as 1 or 0] and userIds as members.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to set a flag on group members.
public class SetGroupMembersFlagTask extends RequestTask {
    public SetGroupMembersFlagTask(long groupId, boolean flag, List<Long> userIds, long rid, long uid) {
        super(150, rid, uid, groupId, flag, userIds);
    }
}
