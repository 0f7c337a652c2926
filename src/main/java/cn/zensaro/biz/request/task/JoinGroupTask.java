/*
 * Sends command 147 with userIds as members and no args or texts.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to join users in.
public class JoinGroupTask extends RequestTask {
    public JoinGroupTask(List<Long> userIds, long rid, long uid) {
        super(147, rid, uid, userIds);
    }
}
