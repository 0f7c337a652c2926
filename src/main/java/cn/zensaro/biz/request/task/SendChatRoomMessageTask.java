/*
 * Sends SEND_CHATROOM without notification options, so roomId is the only arg and the JSON is the
 * data.
 */
package cn.zensaro.biz.request.task;

import cn.jpush.im.android.api.model.Message;

// Sends a message to a chat room (the user id comes before the request id here).
public class SendChatRoomMessageTask extends SendMessageTask {
    public SendChatRoomMessageTask(long roomId, String json, long uid, long rid, Message message) {
        super(SEND_CHATROOM, roomId, json, rid, uid, null, message);
    }
}
