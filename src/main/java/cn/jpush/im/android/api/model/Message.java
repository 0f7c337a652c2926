/*
 * Base for a message: content type, content, create time and target type live here, while
 * subclasses supply status and direction.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;

/** A chat message. */
public abstract class Message {
    /**
     * Subclasses set these fields; this class gives read access only.
     */
    protected ContentType contentType;
    protected MessageContent content;
    protected long createTime;
    protected ConversationType targetType;

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    /**
     * Implemented by subclasses such as ChatMessage.
     */
    public abstract MessageStatus getStatus();

    public abstract MessageDirect getDirect();
}
