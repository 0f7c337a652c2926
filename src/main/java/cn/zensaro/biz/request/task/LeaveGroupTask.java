/*
 * Sends command 121 with groupId as an arg and userIds as members; here uid comes before rid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to leave a group.
public class LeaveGroupTask extends RequestTask {
    public LeaveGroupTask(long groupId, List<Long> userIds, long uid, long rid) {
        super(121, rid, uid, groupId, userIds);
    }
}
