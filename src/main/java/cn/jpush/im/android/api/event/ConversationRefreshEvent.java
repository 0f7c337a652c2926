/*
 * Carries a conversation together with the reason it was refreshed.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

/** Posted when a conversation's info (title, target) changed. */
public class ConversationRefreshEvent {
    public enum Reason {
        /**
         * The only reason is an update to the conversation's info.
         */
        CONVERSATION_INFO_UPDATED
    }

    private final Conversation conversation;
    private final Reason reason;

    public ConversationRefreshEvent(Conversation conversation, Reason reason) {
        this.conversation = conversation;
        this.reason = reason;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Reason getReason() {
        return reason;
    }
}
