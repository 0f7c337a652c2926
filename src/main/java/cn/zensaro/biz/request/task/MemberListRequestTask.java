/*
 * Sends command 127 with args [groupId, value] and userIds as members; uid comes before rid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks about a list of a group's members.
public class MemberListRequestTask extends RequestTask {
    public MemberListRequestTask(long groupId, long value, List<Long> userIds, long uid, long rid) {
        super(127, rid, uid, groupId, value, userIds);
    }
}
