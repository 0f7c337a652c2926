/*
 * Used as a message's target type and a conversation's type.
 */
package cn.jpush.im.android.api.enums;

/** Kind of a conversation: with one user, in a group, or in a chat room. */
public enum ConversationType {
    single, group, chatroom
}
