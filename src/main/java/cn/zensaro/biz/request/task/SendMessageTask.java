/*
 * Sends a message's JSON as the request data. On the answer it updates the message and its
 * conversation, then runs the per-message callbacks and the optional SendCallback. The message
 * must be a ChatMessage, because onAnswer casts it.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.common.callback.SendCallback;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import com.google.protobuf.ByteString;

// Sends a message (its JSON) to a target; the answer gives the message its server id and time, and reaches the
// message's send callbacks and the sender's SendCallback.
public abstract class SendMessageTask extends RequestTask {
    protected final Message message;
    private SendCallback sendCallback;

    protected SendMessageTask(int cmd, long targetId, String json, long rid, long uid, MessageSendingOptions options,
            Message message) {
        super(cmd, rid, uid, targetId, ByteString.copyFromUtf8(json));
        this.message = message;
        if (options != null) {
            // With options, args become [targetId, showNotification, customEnabled], the two flags
            // as 1 or 0, and texts become [title, at prefix, text]. Without options, targetId is
            // the only arg.
            request.addArgs(options.isShowNotification() ? 1 : 0).addArgs(options.isCustomNotficationEnabled() ? 1 : 0)
                    .addTexts(String.valueOf(options.getNotificationTitle()))
                    .addTexts(String.valueOf(options.getNotificationAtPrefix()))
                    .addTexts(String.valueOf(options.getNotificationText()));
        }
    }

    public void setSendCallback(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    @Override
    protected void onAnswer(int code, RequestProtos.Answer answer) {
        ChatMessage sent = (ChatMessage) message;
        // getConversation may read the store; a null result only skips the conversation update.
        Conversation2 conversation = ConversationManager.getInstance().getConversation(sent.getTargetType(),
                sent.getTargetID(), sent.getTargetAppKey());
        if (code == 0) {
            sent.setServerMessageId(answer.getId());
            sent.setCreateTime(answer.getTime());
            if (conversation != null) {
                conversation.updateLastMessage(answer.getId(), answer.getTime());
            }
        }
        // Set before any callback runs so that each one sees the final status; any non-zero code
        // counts as failed.
        sent.setStatus(code == 0 ? MessageStatus.send_success : MessageStatus.send_fail);
        ApiHelper.dispatchCallbacks(sent.getTargetID(), sent.getTargetAppKey(), sent.getTargetType(), sent.getId(),
                code, answer.getDesc());
        // Runs after ApiHelper's callbacks and receives the original message object.
        if (sendCallback != null) {
            sendCallback.onSendResult(code, answer.getDesc(), message);
        }
    }
}
