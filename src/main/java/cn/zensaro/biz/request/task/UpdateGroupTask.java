/*
 * Sends command 133 with args [targetId, field] and value as a text.
 */
package cn.zensaro.biz.request.task;

// Asks to update a field of a group.
public class UpdateGroupTask extends RequestTask {
    public UpdateGroupTask(long targetId, int field, String value, long rid, long uid) {
        super(133, rid, uid, targetId, field, value);
    }
}
