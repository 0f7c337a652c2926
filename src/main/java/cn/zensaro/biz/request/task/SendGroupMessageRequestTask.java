/*
 * Sends command 156 with args [groupId, server message id]. The conversation's target id is a
 * String, so it goes as a text.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;

// A request about a message of a group conversation: the group and the message's server id.
public class SendGroupMessageRequestTask extends RequestTask {
    public SendGroupMessageRequestTask(long rid, long uid, long groupId, Conversation2 conversation, ChatMessage message) {
        super(156, rid, uid, groupId, message.getServerMessageId(), conversation.getTargetId());
    }
}
