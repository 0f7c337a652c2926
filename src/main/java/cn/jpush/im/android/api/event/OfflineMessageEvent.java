/*
 * Pairs a conversation with its offline messages.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

/** Messages that arrived for a conversation while the user was offline. */
public class OfflineMessageEvent {
    /**
     * Both values are kept as given; there are no getters here.
     */
    private final Conversation conversation;
    private final List<Message> offlineMessageList;

    public OfflineMessageEvent(Conversation conversation, List<Message> offlineMessageList) {
        this.conversation = conversation;
        this.offlineMessageList = offlineMessageList;
    }
}
