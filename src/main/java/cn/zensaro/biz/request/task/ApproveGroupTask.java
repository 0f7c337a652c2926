/*
 * Builds the request from the group id and user list; its constructor takes uid before rid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to approve users' requests to join a group.
public class ApproveGroupTask extends RequestTask {
    public ApproveGroupTask(long groupId, List<Long> userIds, long uid, long rid) {
        super(119, rid, uid, groupId, userIds);
    }
}
