/*
 * Keeps one process-wide record of handled messages, keyed by group id and message id joined into
 * one string, with a timestamp as the value. Callers ask hasRecord before handling and saveRecord
 * after, and removeMessages drops a batch under one group. Every method locks the single instance,
 * so a check and a save are each atomic but not the pair.
 */
package cn.zensaro.biz.usercache;

import cn.zensaro.biz.event.proto.model.PendingMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server messages already handled (group id 0 for others), so that each is handled once. */
public final class MessageCache {
    private static MessageCache instance;

    private final Map<String, Long> records = new HashMap<>();

    private MessageCache() {
    }

    public static synchronized MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }
        return instance;
    }

    private static String key(long groupId, long msgId) {
        // The colon keeps pairs apart: group 1 with message 23 gives "1:23", while group 12 with
        // message 3 gives "12:3".
        return groupId + ":" + msgId;
    }

    public synchronized boolean hasRecord(long groupId, long msgId) {
        return records.containsKey(key(groupId, msgId));
    }

    public synchronized void saveRecord(long groupId, long msgId, long timestamp) {
        records.put(key(groupId, msgId), timestamp);
    }

    /**
     * Each message is removed under the same group id, so a batch spanning several groups needs
     * one call per group.
     */
    public synchronized void removeMessages(long groupId, List<PendingMessage> messages) {
        for (PendingMessage message : messages) {
            records.remove(key(groupId, message.getMsgId()));
        }
    }

    public synchronized void clear() {
        records.clear();
    }
}
