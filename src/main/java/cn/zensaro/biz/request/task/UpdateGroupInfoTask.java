/*
 * Sends command 142 with args [targetId, value] and text as a text.
 */
package cn.zensaro.biz.request.task;

// Asks to update a group's info.
public class UpdateGroupInfoTask extends RequestTask {
    public UpdateGroupInfoTask(long targetId, long value, String text, long rid, long uid) {
        super(142, rid, uid, targetId, value, text);
    }
}
