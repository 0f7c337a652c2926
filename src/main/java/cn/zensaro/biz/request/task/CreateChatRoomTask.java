/*
 * Builds a chat room creation request from the room's id, owner uid and name; on a zero code the
 * callback receives the conversation for the room id the server returns.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.ApiHelper;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.ChatRoomInfo;

// Asks to create a chat room; the callback gets the room's conversation.
public class CreateChatRoomTask extends RequestTask {
    public CreateChatRoomTask(ChatRoomInfo room, long uid, long rid) {
        super(CREATE_CHATROOM, rid, uid, room.getRoomID(), room.getOwnerUID(), room.getName());
    }

    @Override
    protected void onAnswer(int code, RequestProtos.Answer answer) {
        // On failure the callback gets null as its conversation; on success the answer's numeric
        // id, as a string, with the app key identifies the chat room conversation.
        Object conversation = code != 0 ? null : ConversationManager.getInstance()
                .createConversation(ConversationType.chatroom, String.valueOf(answer.getId()), IdProvider.getAppKey());
        ApiHelper.postCallback(callback, code, answer.getDesc(), conversation);
    }
}
