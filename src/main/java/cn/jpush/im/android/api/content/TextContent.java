/*
 * Text content whose text is fixed when it is built.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** Plain text. */
public class TextContent extends MessageContent {
    /**
     * Final; a null text stays null.
     */
    private final String text;

    public TextContent(String text) {
        this.contentType = ContentType.text;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
