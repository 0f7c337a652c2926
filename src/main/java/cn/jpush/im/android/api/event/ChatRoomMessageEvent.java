/*
 * Carries chat room messages together with the response code and description.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

import java.util.List;

/** Messages arrived in a chat room. */
public class ChatRoomMessageEvent extends MessageBaseEvent {
    private final List<Message> messages;

    public ChatRoomMessageEvent(int responseCode, String responseDesc, List<Message> messages) {
        super(responseCode, responseDesc);
        // The list is kept as given; it is not copied.
        this.messages = messages;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
