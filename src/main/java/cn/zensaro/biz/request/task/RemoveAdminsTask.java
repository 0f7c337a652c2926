/*
 * Sends command 132 with targetId as its only arg.
 */
package cn.zensaro.biz.request.task;

// Asks to remove admins.
public class RemoveAdminsTask extends RequestTask {
    public RemoveAdminsTask(long targetId, long rid, long uid) {
        super(132, rid, uid, targetId);
    }
}
