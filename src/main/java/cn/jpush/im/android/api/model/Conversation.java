package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.enums.ConversationType;

import java.util.List;

/** A conversation with a user, a group or a chat room. */
public abstract class Conversation {
    public abstract ConversationType getType();

    public abstract String getTargetId();

    public abstract String getTargetAppKey();

    public abstract String getTitle();

    /** The UserInfo, GroupInfo or ChatRoomInfo this conversation is with. */
    public abstract Object getTargetInfo();

    public abstract int getUnReadMsgCnt();

    public abstract boolean resetUnreadCount();

    public abstract Message getLatestMessage();

    /** The messages of this conversation, oldest first. */
    public abstract List<Message> getAllMessage();
}
