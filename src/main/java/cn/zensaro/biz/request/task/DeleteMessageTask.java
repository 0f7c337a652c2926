/*
 * Sends command 115 with rid fixed at 0 and args [targetId, messageId].
 */
package cn.zensaro.biz.request.task;

// Tells the server a message was deleted (no answer awaited).
public class DeleteMessageTask extends RequestTask {
    public DeleteMessageTask(long targetId, long messageId, long uid) {
        super(115, 0, uid, targetId, messageId);
    }
}
