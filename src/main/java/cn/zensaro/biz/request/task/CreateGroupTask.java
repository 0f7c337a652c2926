/*
 * Sends command 135 with userIds as members and no args or texts; the callback gets code and desc.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to create a group of users.
public class CreateGroupTask extends RequestTask {
    public CreateGroupTask(List<Long> userIds, long rid, long uid) {
        super(135, rid, uid, userIds);
    }
}
