/*
 * Builds the request from the target id and a value, with a request id of 0 instead of one from
 * the caller.
 */
package cn.zensaro.biz.request.task;

// Tells the server a conversation was cleared (no answer awaited).
public class ClearConversationTask extends RequestTask {
    public ClearConversationTask(long targetId, long value, long uid) {
        super(113, 0, uid, targetId, value);
    }
}
