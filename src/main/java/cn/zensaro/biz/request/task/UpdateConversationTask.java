/*
 * Sends command 148 with args [first, second, third, fourth, kind] and extra as a text.
 */
package cn.zensaro.biz.request.task;

// Asks to update a conversation.
public class UpdateConversationTask extends RequestTask {
    public UpdateConversationTask(long first, long second, long third, long fourth, int kind, String extra, long rid, long uid) {
        super(148, rid, uid, first, second, third, fourth, kind, extra);
    }
}
