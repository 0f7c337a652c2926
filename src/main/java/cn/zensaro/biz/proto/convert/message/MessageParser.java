/*
 * Decodes server message bodies into chat messages. Each entry point takes the UTF-8 text of a
 * proto's body plus an id, and parse() reads the JSON into Body, picks the content class from
 * msg_type, finds or creates the conversation from target_type, and has that conversation build
 * the message. toMessages() runs this over a list on a Task and adds receipt counts; any body that
 * cannot be parsed yields null and is skipped.
 */
package cn.zensaro.biz.proto.convert.message;

import android.text.TextUtils;

import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.protocol.proto.ChatRoomProtos;
import cn.zensaro.biz.protocol.proto.GroupProtos;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.Task;
import cn.zensaro.common.util.JsonUtil;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// Turns the JSON body of a received message into a ChatMessage stored in its conversation.
public class MessageParser {
    private static final String TAG = MessageParser.class.getSimpleName();

    // the wire form of a message body (the fields ChatMessage.toJson() writes)
    static class Body {
        String target_type;
        String target_id;
        String from_id;
        String from_appkey;
        String msg_type;
        /**
         * Kept as a raw JsonObject so it can be written back to JSON and parsed again once
         * msg_type has chosen the content class.
         */
        JsonObject msg_body;
        long create_time;
    }

    public static ChatMessage toMessage(MessageProtos.GroupMemberProto proto, int mode) {
        // The proto's user id is passed as the server message id, and toMessages() uses the same
        // id as the key into the receipts map.
        return parse(proto.getContent().getBody().toStringUtf8(), proto.getUserId());
    }

    public static ChatMessage fromContactUpdate(ChatRoomProtos.ChatRoomMessage message, int mode) {
        return parse(message.getData().toStringUtf8(), message.getMsgId());
    }

    public static Task<List<ChatMessage>> toMessages(long id, final List<MessageProtos.GroupMemberProto> protos,
            final Map<Long, GroupProtos.ReceiptInfo> receipts, Collection<Long> newMessageIds, Collection<Long> extraIds) {
        // The conversion runs inside Task.call, so callers get the list through the returned Task
        // rather than as a direct return value.
        return Task.call(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() {
                List<ChatMessage> messages = new ArrayList<ChatMessage>();
                for (MessageProtos.GroupMemberProto proto : protos) {
                    ChatMessage message = toMessage(proto, 0);
                    // Unreadable or unsupported bodies come back null from parse() and are
                    // dropped, so the result can be shorter than protos.
                    if (message == null) {
                        continue;
                    }
                    // A null receipts map is allowed and simply means no message gets receipt
                    // counts.
                    GroupProtos.ReceiptInfo receipt = receipts == null ? null : receipts.get(proto.getUserId());
                    if (receipt != null) {
                        message.setUnreceiptCnt(receipt.getUnreceiptCount());
                        message.setUnreceiptMtime(receipt.getMtime());
                    }
                    messages.add(message);
                }
                return messages;
            }
        });
    }

    private static ChatMessage parse(String json, long serverMsgId) {
        Body body;
        try {
            body = JsonUtil.fromJson(json, Body.class);
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || body.msg_body == null || TextUtils.isEmpty(body.msg_type)) {
            Logger.warn(TAG, "message body not readable: " + json);
            return null;
        }
        Class<? extends MessageContent> contentClass;
        // The chosen class decides how msg_body is parsed below; every other content type is
        // logged and yields null.
        switch (ContentType.valueOf(body.msg_type)) {
            case text:
                contentClass = TextContent.class;
                break;
            case image:
                contentClass = ImageContent.class;
                break;
            case voice:
                contentClass = VoiceContent.class;
                break;
            case file:
                contentClass = FileContent.class;
                break;
            case prompt:
                contentClass = PromptContent.class;
                break;
            default:
                Logger.warn(TAG, "content type not supported: " + body.msg_type);
                return null;
        }
        MessageContent content = JsonUtil.fromJson(body.msg_body.toString(), contentClass);
        Conversation2 conversation;
        switch (ConversationType.valueOf(body.target_type)) {
            case single:
                // A single chat is keyed by the sender and its app key, not by target_id.
                conversation = ConversationManager.getInstance().createConversation(ConversationType.single, body.from_id, body.from_appkey);
                break;
            case group:
                // Group target ids are numeric; the group conversation is looked up by the parsed
                // id.
                conversation = ConversationManager.getInstance().createConversation(Long.parseLong(body.target_id));
                break;
            default:
                // Every other target type is treated as a chat room with an empty app key.
                conversation = ConversationManager.getInstance().createConversation(ConversationType.chatroom, body.target_id, "");
                break;
        }
        if (conversation == null) {
            Logger.warn(TAG, "no conversation for " + body.target_type + " " + body.target_id);
            return null;
        }
        return (ChatMessage) conversation.createMessage(content, body.from_id, body.from_id, body.from_appkey,
                body.create_time, serverMsgId, "");
    }
}
