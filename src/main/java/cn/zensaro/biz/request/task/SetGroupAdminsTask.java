/*
 * Sends command 137 with groupId as an arg, userIds as members and extra as a text.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to make users admins of a group.
public class SetGroupAdminsTask extends RequestTask {
    public SetGroupAdminsTask(long groupId, List<Long> userIds, String extra, long rid, long uid) {
        super(137, rid, uid, groupId, userIds, extra);
    }
}
