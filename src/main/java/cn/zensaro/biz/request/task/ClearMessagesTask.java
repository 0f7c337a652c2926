/*
 * Same shape as ClearConversationTask: target id, value, and request id 0.
 */
package cn.zensaro.biz.request.task;

// Tells the server messages were cleared (no answer awaited).
public class ClearMessagesTask extends RequestTask {
    public ClearMessagesTask(long targetId, long value, long uid) {
        super(114, 0, uid, targetId, value);
    }
}
