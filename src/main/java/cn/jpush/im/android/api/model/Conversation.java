/*
 * Base type that every conversation implements.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.enums.ConversationType;

import java.util.List;

/** A conversation with a user, a group or a chat room. */
public abstract class Conversation {
    /**
     * single, group or chatroom.
     */
    public abstract ConversationType getType();

    /** The UserInfo, GroupInfo or ChatRoomInfo this conversation is with. */
    public abstract Object getTargetInfo();

    /** The messages of this conversation, oldest first. */
    public abstract List<Message> getAllMessage();
}
