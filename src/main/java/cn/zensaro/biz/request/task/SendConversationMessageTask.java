/*
 * Sends command 145 with rid 0 and args [targetId, kind, count, value].
 */
package cn.zensaro.biz.request.task;

// Reports a conversation's count (no answer awaited).
public class SendConversationMessageTask extends RequestTask {
    public SendConversationMessageTask(long targetId, int kind, int count, long value, long uid) {
        super(145, 0, uid, targetId, kind, count, value);
    }
}
