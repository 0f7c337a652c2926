/*
 * Sends command 136 with groupId as an arg and userIds as members; the callback gets code and
 * desc.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to delete a group.
public class DeleteGroupTask extends RequestTask {
    public DeleteGroupTask(long groupId, List<Long> userIds, long rid, long uid) {
        super(136, rid, uid, groupId, userIds);
    }
}
