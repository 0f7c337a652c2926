/*
 * Carries one message along with the base event's code and description.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/** A message arrived. */
public class MessageEvent extends MessageBaseEvent {
    private final Message message;

    public MessageEvent(int responseCode, String responseDesc, Message message) {
        super(responseCode, responseDesc);
        // The message is kept as given.
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
