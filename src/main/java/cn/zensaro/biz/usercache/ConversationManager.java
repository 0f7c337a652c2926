/*
 * Keeps one shared Conversation2 per key, so every caller works on the same object. Lookups try
 * the map first, then ConversationStore, and whatever the store returns is put in the map through
 * keep. Updates change the in-memory copy only if it is already cached, and most of them then
 * write the store too. All map access holds the instance's lock, while store calls run outside it.
 */
package cn.zensaro.biz.usercache;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.zensaro.biz.conversation.ConversationStore;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.GroupInfo2;

import java.util.LinkedHashMap;
import java.util.Map;

/** The conversations in memory, in front of the conversation store. */
public final class ConversationManager {
    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static ConversationManager instance;

    /**
     * Guarded by this; keyed by key() in insertion order, and entries stay until clearAll.
     */
    private final Map<String, Conversation2> conversations = new LinkedHashMap<>();

    private ConversationManager() {
    }

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    /** Groups and chat rooms are known by id alone; single conversations by user name and app key. */
    private static String key(ConversationType type, String targetId, String appKey) {
        // For example, a single conversation with u1 and an empty appKey gets the same key as one
        // with the app's own key, so the two share one entry. For group 42 the appKey is ignored.
        if (type == ConversationType.single) {
            return type + ":" + targetId + ":" + (TextUtils.isEmpty(appKey) ? JCoreInterface.getAppKey() : appKey);
        }
        return type + ":" + targetId;
    }

    /** The conversation if it is in memory, else null. */
    public synchronized Conversation2 getCachedConversation(ConversationType type, String targetId, String appKey) {
        return conversations.get(key(type, targetId, appKey));
    }

    /** The conversation from memory or the conversation store; null if there is none. */
    public Conversation2 getConversation(ConversationType type, String targetId, String appKey) {
        // The store query runs without the lock, so two threads may both load the same
        // conversation; keep makes both of them return the copy kept first.
        Conversation2 conversation = getCachedConversation(type, targetId, appKey);
        if (conversation == null) {
            conversation = ConversationStore.queryConversation(type, targetId, appKey);
            if (conversation != null) {
                conversation = keep(conversation);
            }
        }
        return conversation;
    }

    /** The group conversation, or null. */
    public Conversation2 getConversation(long groupId) {
        // An empty appKey works here because key() ignores it for groups.
        return getConversation(ConversationType.group, String.valueOf(groupId), "");
    }

    /** The conversation, created (and stored) when there is none yet. */
    public Conversation2 createConversation(ConversationType type, String targetId, String appKey) {
        Conversation2 conversation = getConversation(type, targetId, appKey);
        if (conversation == null) {
            // Reached only when neither the map nor queryConversation found one; a null from the
            // store is returned as it is.
            conversation = ConversationStore.getConversation(type, targetId, appKey);
            if (conversation != null) {
                conversation = keep(conversation);
            }
        }
        return conversation;
    }

    /** The group conversation, created when there is none yet. */
    public Conversation2 createConversation(long groupId) {
        return createConversation(ConversationType.group, String.valueOf(groupId), "");
    }

    /**
     * Puts the conversation only if its key is free and returns whichever copy is kept, so a later
     * copy from the store never replaces one that callers already hold.
     */
    private synchronized Conversation2 keep(Conversation2 conversation) {
        String key = key(conversation.getType(), conversation.getTargetId(), conversation.getTargetAppKey());
        Conversation2 kept = conversations.get(key);
        if (kept == null) {
            conversations.put(key, conversation);
            kept = conversation;
        }
        return kept;
    }

    public void updateTitle(ConversationType type, String targetId, String appKey, String title) {
        Conversation2 conversation = getCachedConversation(type, targetId, appKey);
        if (conversation != null) {
            conversation.setTitle(title);
        }
        // Written even when nothing is cached, so the store is current for the next load;
        // updateAvatar and updateLatestMessage do the same.
        ConversationStore.updateTitle(type, targetId, appKey, title);
    }

    public void updateAvatar(ConversationType type, String targetId, String appKey, String avatarPath) {
        Conversation2 conversation = getCachedConversation(type, targetId, appKey);
        if (conversation != null) {
            conversation.setAvatarPath(avatarPath);
        }
        ConversationStore.updateAvatar(type, targetId, appKey, avatarPath);
    }

    /** The user's info changed: the single conversation with the user reads it again. */
    public void updateInfo(String userName, String appKey, ContentValues values) {
        Conversation2 conversation = getCachedConversation(ConversationType.single, userName, appKey);
        if (conversation != null) {
            // Only a cached conversation is reset; the store is not touched.
            conversation.setTargetInfo(null);
        }
    }

    /** Takes the message as the conversation's latest one, here and in the store. */
    public void updateLatestMessage(ConversationType type, String targetId, String appKey, ChatMessage message) {
        Conversation2 conversation = getCachedConversation(type, targetId, appKey);
        if (conversation != null) {
            conversation.setLatestMessage(message);
        }
        ConversationStore.updateLastMessage(type, targetId, appKey, message);
    }

    /** The peer read the conversation up to the time. */
    public void updateLastReadTime(ConversationType type, String targetId, String appKey, long time) {
        // Unlike the other updates, this one loads the conversation from the store when needed,
        // and it writes nothing to the store itself.
        Conversation2 conversation = getConversation(type, targetId, appKey);
        if (conversation != null) {
            conversation.markReadUntil(time);
        }
    }

    /** No group is muted any more. */
    public synchronized void onGroupNoDisturbCleared() {
        // Touches only cached group conversations whose target info is already a GroupInfo2; the
        // store is left as it is.
        for (Conversation2 conversation : conversations.values()) {
            if (conversation.getType() == ConversationType.group && conversation.getTargetInfo() instanceof GroupInfo2) {
                ((GroupInfo2) conversation.getTargetInfo()).setNoDisturb(0);
            }
        }
    }

    /** No group is blocked any more. */
    public synchronized void onGroupBlockedCleared() {
        for (Conversation2 conversation : conversations.values()) {
            if (conversation.getType() == ConversationType.group && conversation.getTargetInfo() instanceof GroupInfo2) {
                ((GroupInfo2) conversation.getTargetInfo()).setGroupBlocked(0);
            }
        }
    }

    public synchronized void clearAll() {
        // Empties memory only; the store keeps every conversation.
        conversations.clear();
    }
}
