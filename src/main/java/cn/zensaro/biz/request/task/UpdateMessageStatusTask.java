/*
 * Sends command 116 with rid 0 and args [sessionKey, ownerId, groupId, platform, time], in that
 * order.
 */
package cn.zensaro.biz.request.task;

// The heartbeat: the session and the time (no answer awaited).
public class UpdateMessageStatusTask extends RequestTask {
    public UpdateMessageStatusTask(long sessionKey, long ownerId, long groupId, int platform, long time, long uid) {
        super(116, 0, uid, sessionKey, ownerId, groupId, platform, time);
    }
}
