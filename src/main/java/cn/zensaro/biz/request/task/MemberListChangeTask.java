/*
 * Sends command 128 with args [groupId, value] and userIds as members; uid comes before rid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to change a list of a group's members.
public class MemberListChangeTask extends RequestTask {
    public MemberListChangeTask(long groupId, long value, List<Long> userIds, long uid, long rid) {
        super(128, rid, uid, groupId, value, userIds);
    }
}
