/*
 * Builds the request from the target id and user list; the constructor takes uid before rid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to add users to the blacklist.
public class AddBlacklistMembersTask extends RequestTask {
    public AddBlacklistMembersTask(long targetId, List<Long> userIds, long uid, long rid) {
        super(152, rid, uid, targetId, userIds);
    }
}
