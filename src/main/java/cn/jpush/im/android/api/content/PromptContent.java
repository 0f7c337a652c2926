/*
 * Prompt content whose text and type are fixed when it is built.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** A notice shown in the conversation, e.g. that the peer refused the message. */
public class PromptContent extends MessageContent {
    /**
     * The only prompt type is app_rprbs.
     */
    public enum PromptType {
        app_rprbs
    }

    /**
     * Both fields are final and set only in the constructor.
     */
    private final String promptText;
    private final PromptType promptType;

    public PromptContent(String promptText, PromptType promptType) {
        this.contentType = ContentType.prompt;
        this.promptText = promptText;
        this.promptType = promptType;
    }

    public String getPromptText() {
        return promptText;
    }
}
