package cn.zensaro.biz.events.conversation;

/** The statement that sets up a conversation's event store. */
public final class ConversationEvents {
    private ConversationEvents() {
    }

    /**
     * The text of this statement is not in the code (the conversation store keeps its statements among its
     * hidden strings), so there is none: null, which the database skips.
     */
    public static String createStatement(String conversationKey) {
        return null;
    }
}
