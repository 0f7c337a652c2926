/*
 * Local conversation model, a subclass of the SDK's Conversation. It keeps the row fields (type,
 * target, unread count, latest message data) and, in memory, the messages added during this
 * session. createMessage builds a received message and addMessage keeps an outgoing one; both go
 * through saveMessage. saveMessage appends under the object's lock and reports the message to
 * ConversationManager when it is not older than the latest one. Read receipts and read positions
 * mark messages through a snapshot, so no reader iterates the list while another thread appends.
 * Target info is read lazily from the user or group cache and kept until it is reset.
 */
package cn.zensaro.biz.model;

import android.text.TextUtils;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.conversation.ConversationStore;
import cn.zensaro.biz.protocol.proto.GroupProtos.ReceiptInfo;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.common.task.Task;

import com.google.protobuf.ByteString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A conversation as the SDK keeps it: its row in the conversation store, and its messages of this session in
 * memory.
 */
public class Conversation2 extends Conversation {
    protected ConversationType type;
    protected String targetId;
    protected String targetAppKey;
    protected String title;
    protected Object targetInfo;

    /**
     * A random UUID per object, not derived from the target, so two objects for the same
     * conversation differ unless setId is called.
     */
    private String id = UUID.randomUUID().toString();
    private String localId;
    private String conversationKey;
    private ContentType latestType;
    private String latestText;
    private long lastMsgDate;
    private int unReadMsgCnt;
    private String extra;
    private long latestMsgId;
    private String avatarPath;
    private Message latestMessage;
    /**
     * Guarded by this object's monitor; every reader copies it or scans it inside a synchronized
     * method. Nothing removes entries, so the list only grows for the object's lifetime.
     */
    private final List<ChatMessage> messages = new ArrayList<>();

    @Override
    public ConversationType getType() {
        return type;
    }

    public void setType(ConversationType type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The user (single) or group this conversation is with, read from the caches. */
    @Override
    public Object getTargetInfo() {
        // Only a null value triggers a lookup, and a lookup that finds nothing leaves it null, so
        // the next call tries again; other conversation types stay null.
        if (targetInfo == null) {
            if (type == ConversationType.single) {
                targetInfo = UserInfoCache.getInstance().getUserByNameAndAppKey(targetId, targetAppKey);
            } else if (type == ConversationType.group) {
                // targetId must hold a decimal group id here; anything else throws
                // NumberFormatException.
                targetInfo = GroupCache.getInstance().getGroupInfo(Long.parseLong(targetId));
            }
        }
        return targetInfo;
    }

    /** Forgets the target info, so that it is read again. */
    public void setTargetInfo(Object targetInfo) {
        // A non-null value is stored as is, and the caches are then not read until it is set back
        // to null.
        this.targetInfo = targetInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setLatestType(ContentType latestType) {
        this.latestType = latestType;
    }

    public void setLatestText(String latestText) {
        this.latestText = latestText;
    }

    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public void setLastMsgDate(long lastMsgDate) {
        this.lastMsgDate = lastMsgDate;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public void setUnReadMsgCnt(int unReadMsgCnt) {
        this.unReadMsgCnt = unReadMsgCnt;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getLatestMsgId() {
        return latestMsgId;
    }

    public void setLatestMsgId(long latestMsgId) {
        this.latestMsgId = latestMsgId;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public File getAvatarFile() {
        return avatarPath == null ? null : new File(avatarPath);
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    /** Takes the message as the latest one, with its time. */
    public void setLatestMessage(Message message) {
        this.latestMessage = message;
        if (message != null) {
            // A null message clears latestMessage but leaves lastMsgDate at its old value.
            lastMsgDate = message.getCreateTime();
        }
    }

    public synchronized int getMessageCount() {
        return messages.size();
    }

    /** A message of this conversation by its server id, or null. */
    public synchronized Message getMessage(long serverMessageId) {
        for (ChatMessage message : messages) {
            // The null check guards the unboxing. A search for 0 matches the first message that
            // has no server id yet, since 0 is the default.
            if (message.getServerMessageId() != null && message.getServerMessageId() == serverMessageId) {
                return message;
            }
        }
        return null;
    }

    /**
     * Stores a message received in this conversation from the named sender, with its server time and id; it
     * counts as unread.
     */
    public Message createMessage(MessageContent content, String fromId, String fromName, String fromAppKey,
            long createTime, long serverMessageId, String extra) {
        ChatMessage message = new ChatMessage();
        message.setContent(content);
        message.setContentType(content.getContentType());
        message.setTargetType(type);
        message.setTargetID(targetId);
        message.setTargetAppKey(targetAppKey);
        message.setTargetInfo(getTargetInfo());
        message.setDirect(MessageDirect.receive);
        message.setStatus(MessageStatus.receive_success);
        // An empty fromId falls back to the name; e.g. fromId "" and fromName "u1" give from ID
        // "u1".
        message.setFromID(TextUtils.isEmpty(fromId) ? fromName : fromId);
        message.setFromName(fromName);
        message.setFromAppKey(fromAppKey);
        if (!TextUtils.isEmpty(fromName)) {
            // An empty name skips the lookup and leaves fromUser null.
            message.setFromUser(UserInfoCache.getInstance().getUserByNameAndAppKey(fromName, fromAppKey));
        }
        message.setCreateTime(createTime);
        message.setServerMessageId(serverMessageId);
        // Each call adds one; e.g. three received messages on a conversation at 0 leave it at 3,
        // until resetUnreadCount sets it back to 0.
        setUnReadMessageCnt(getUnReadMsgCnt() + 1);
        return saveMessage(message);
    }

    /** Keeps a message this user is sending in this conversation. */
    public Message addMessage(ChatMessage message) {
        return saveMessage(message);
    }

    /** The messages of this conversation, oldest first. */
    @Override
    public synchronized List<Message> getAllMessage() {
        // In the order the messages were added, not sorted by create time; a copy, so callers may
        // iterate it without the lock, though the ChatMessage objects are shared.
        return new ArrayList<Message>(messages);
    }

    protected Message saveMessage(ChatMessage message) {
        // Only the append is locked; the check below reads latestMessage without the lock.
        synchronized (this) {
            messages.add(message);
        }
        // Ties count as newer, so a message with the same create time as the current latest is
        // still reported; latestMessage itself is not set in this method.
        if (latestMessage == null || message.getCreateTime() >= latestMessage.getCreateTime()) {
            ConversationManager.getInstance().updateLatestMessage(type, targetId, targetAppKey, message);
        }
        return message;
    }

    /**
     * Returns true even when no id matched. contains compares boxed Longs by equals. Messages
     * appended after the snapshot is taken are not marked, and setReadState runs outside the lock.
     */
    public boolean markReceipted(Collection<Long> msgIds) {
        for (ChatMessage message : snapshot()) {
            if (msgIds.contains(message.getServerMessageId())) {
                message.setReadState(1);
            }
        }
        return true;
    }

    /** The peer read this conversation up to the time: the messages until then count as read. */
    public void markReadUntil(long time) {
        for (ChatMessage message : snapshot()) {
            // Inclusive: for time 1000, messages created at 900 and 1000 are marked and one at
            // 1001 is not.
            if (message.getCreateTime() <= time) {
                message.setReadState(1);
            }
        }
    }

    /** Keeps the data of a group event as the conversation's extra. */
    public void applyEventData(ByteString data) {
        // Decodes the bytes as UTF-8 and replaces any earlier extra; data must not be null.
        setExtra(data.toStringUtf8());
    }

    /** Marks the messages with these server ids as read by the peer. */
    public void addReceipts(List<Long> msgIds) {
        markReceipted(msgIds);
    }

    protected boolean setNotificationEnabled(int flag) {
        return true;
    }

    /**
     * Sets the count rather than adding to it, and does not update the conversation store, unlike
     * resetUnreadCount.
     */
    public synchronized boolean setUnReadMessageCnt(int unreadMessageCnt) {
        unReadMsgCnt = unreadMessageCnt;
        return true;
    }

    public Task<Void> updateReceipts(Collection<ReceiptInfo> receipts) {
        return Task.forResult(null);
    }

    public Task<Long> countMessagesInRange(long lowerTimestamp, long upperTimestamp) {
        return Task.forResult(0L);
    }

    public boolean updateUnreceiptCount(Message msg, int cnt, long timestamp) {
        return false;
    }

    protected String resolveTitle() {
        return title;
    }

    public void retractMessage(Message msg, BasicCallback callback) {
    }

    public boolean updateMessageExtra(Message msg, String key, String value) {
        return false;
    }

    public boolean updateMessageExtra(Message msg, String key, Number value) {
        return false;
    }

    public boolean updateMessageExtra(Message msg, String key, Boolean value) {
        return false;
    }

    public boolean updateMessageExtras(Message msg, Map<String, String> extras) {
        return false;
    }

    /** Sets the unread count to 0, here and in the conversation store. */
    public synchronized boolean resetUnreadCount() {
        unReadMsgCnt = 0;
        // The store call runs while this object's lock is held.
        ConversationStore.clearUnreadCount(type, targetId, targetAppKey);
        return true;
    }

    /** Drafts are not kept. */
    public void setDraft(String draft) {
    }

    public void setDraftText(String draft) {
    }

    public boolean setContent(Message msg, MessageContent content) {
        return false;
    }

    /**
     * Changes only the message in memory; the type is taken from the new content so the two stay
     * consistent.
     */
    public boolean updateMessageContent(ChatMessage message, MessageContent content) {
        message.setContentType(content.getContentType());
        message.setContent(content);
        return true;
    }

    public boolean setMessageId(Message msg, Long id) {
        return false;
    }

    public boolean setStatus(Message msg, MessageStatus status) {
        // Casts to ChatMessage, so a Message of another class throws ClassCastException.
        return updateMessageStatus((ChatMessage) msg, status);
    }

    public boolean updateMessageStatus(ChatMessage message, MessageStatus status) {
        message.setStatus(status);
        return true;
    }

    /**
     * Casts to ChatMessage and replaces its create time with the server's.
     */
    public boolean setServerTime(Message msg, long timestamp) {
        ((ChatMessage) msg).setCreateTime(timestamp);
        return true;
    }

    /** Takes the server id and time of the latest message. */
    public void updateLastMessage(long serverMsgId, long createTime) {
        // The id always replaces the old one, but the date only moves forward; e.g. lastMsgDate
        // 2000 and createTime 1500 keep 2000 while latestMsgId still changes.
        latestMsgId = serverMsgId;
        if (createTime > lastMsgDate) {
            lastMsgDate = createTime;
        }
    }

    /**
     * The copy is taken under the lock, so the mark methods iterate without holding it and without
     * ConcurrentModificationException from saves running at the same time.
     */
    private synchronized List<ChatMessage> snapshot() {
        return new ArrayList<>(messages);
    }

    @Override
    public String toString() {
        // Leaves out the message list and targetInfo, so printing never triggers a cache lookup.
        return "Conversation{type=" + type + ", targetId=" + targetId + ", appKey=" + targetAppKey + ", title="
                + title + ", unread=" + unReadMsgCnt + "}";
    }
}
