/*
 * Implements the conversation operations for a chat room mostly on in-memory ChatMessage objects.
 * Counting, unread, draft, notification and retract calls only log and return 0, false, a finished
 * task or an error callback. The message setters first pass ApiHelper.checkInitAndUser, then
 * change the message directly. saveMessage only forwards newer messages to ConversationManager as
 * the latest message. getTargetInfo builds a RoomInfo lazily and starts GetChatRoomInfoTask, and
 * ConversationRefreshCallback fills that RoomInfo later. Receipt updates only touch the latest
 * message, and all log text and check arguments come from a 30-entry table built in the static
 * initializer.
 */
package cn.zensaro.biz.model;

import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.biz.httptask.task.GetChatRoomInfoTask;
import cn.zensaro.biz.protocol.proto.GroupProtos.ReceiptInfo;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.ApiHelper;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ChatRoomConversation extends Conversation2 {
    /**
     * Package-visible so ConversationRefreshCallback logs under the same tag.
     */
    static final String TAG = ChatRoomConversation.class.getSimpleName();

    @Override
    public final synchronized int getMessageCount() {
        // Chat rooms report zero messages here; the call only logs strings[25].
        Logger.info(TAG, strings[25]);
        return 0;
    }

    @Override
    protected final Message saveMessage(ChatMessage message) {
        // Uses >=, so a message with the same create time as getLastMsgDate still becomes the
        // latest, e.g. both 1000 updates it, 999 does not.
        if (message.getCreateTime() >= getLastMsgDate()) {
            ConversationManager.getInstance().updateLatestMessage(type, this.targetId, this.targetAppKey, message);
        }

        // Returns the same ChatMessage it was given, whether or not it became the latest.
        return message;
    }

    @Override
    public Object getTargetInfo() {
        // If the init/user check fails, no RoomInfo is built and null is returned.
        if (!ApiHelper.checkInitAndUser(strings[7], null)) {
            return null;
        }
        // Built only on the first call, or again after a failed fetch cleared it; later calls
        // return the cached object even while the fetch is still running.
        if (targetInfo == null) {
            // targetId must parse as a long, or Long.parseLong throws NumberFormatException.
            RoomInfo roomInfo = new RoomInfo(Long.parseLong(this.targetId));
            // A title equal to the id is not copied as the room name, so the name stays unset
            // until the fetch fills it.
            if (!this.targetId.equals(this.title)) {
                roomInfo.setName(this.title);
            }
            // Assigned before the task starts because ConversationRefreshCallback casts targetInfo
            // to RoomInfo and copies into it; on failure it sets targetInfo to null, so the next
            // call fetches again.
            targetInfo = roomInfo;
            new GetChatRoomInfoTask(Collections.singleton(Long.parseLong(this.targetId)),
                    new ConversationRefreshCallback(this), false).execute();
        }
        return targetInfo;
    }

    @Override
    public final boolean markReceipted(Collection<Long> msgIds) {
        if (!ApiHelper.checkInitAndUser(strings[20], null)) {
            return false;
        }

        // 只检查最后一条消息
        for (Long msgId : msgIds) {
            // Every id is compared to the same latest message, so only its server id matters, e.g.
            // ids {5, 9} with latest id 9 marks read state 1 once. The method returns true even if
            // nothing matched.
            ChatMessage message = (ChatMessage) this.getLatestMessage();
            if (message != null && msgId.equals(message.getServerMessageId())) {
                message.setReadState(1);
            }
        }

        return true;
    }

    @Override
    protected final boolean setNotificationEnabled(int flag) {
        // Notification settings are not kept for chat rooms; the flag is ignored and false
        // returned.
        Logger.info(TAG, strings[18]);
        return false;
    }

    @Override
    public synchronized boolean setUnReadMessageCnt(int unreadMessageCnt) {
        // The requested count is ignored; only strings[24] is logged.
        Logger.info(TAG, strings[24]);
        return false;
    }

    @Override
    public final Task<Void> updateReceipts(Collection<ReceiptInfo> receipts) {
        // A failed check returns null rather than a Task, so callers must handle null.
        if (!ApiHelper.checkInitAndUser(strings[29], null)) {
            return null;
        }
        // 只更新最后一条消息
        for (ReceiptInfo receipt : receipts) {
            ChatMessage lastMsg = (ChatMessage) this.getLatestMessage();
            // Only a receipt whose id equals the latest message's server id copies its unreceipt
            // count and mtime; the rest are dropped.
            if (lastMsg != null && receipt.getMsgId() == lastMsg.getServerMessageId()) {
                lastMsg.setUnreceiptCnt(receipt.getUnreceiptCount());
                lastMsg.setUnreceiptMtime(receipt.getMtime());
            }
        }
        // Completed task with a null result, since all the work above is synchronous.
        return Task.forResult(null);
    }

    @Override
    public final Task<Long> countMessagesInRange(long lowerTimestamp, long upperTimestamp) {
        Logger.info(TAG, strings[28]);
        // No range lookup is done; the finished task always holds 0.
        return Task.forResult(0L);
    }

    @Override
    public int getUnReadMsgCnt() {
        // Unread count is always 0 for chat rooms.
        Logger.info(TAG, strings[19]);
        return 0;
    }

    @Override
    public final boolean updateUnreceiptCount(Message msg, int cnt, long timestamp) {
        if (!ApiHelper.checkInitAndUser(strings[6], null)) {
            return false;
        }
        // msg must be a non-null ChatMessage for the cast and the mtime read.
        ChatMessage message = (ChatMessage) msg;
        // Only a strictly newer timestamp wins, e.g. stored mtime 100 with timestamp 100 returns
        // false, 101 updates both count and mtime.
        if (timestamp > message.getUnreceiptMtime()) {
            message.setUnreceiptCnt(cnt);
            message.setUnreceiptMtime(timestamp);
            return true;
        }
        return false;
    }

    @Override
    protected final String resolveTitle() {
        // The title is returned as stored; ConversationRefreshCallback may replace it with the
        // room name or the target id.
        return this.title;
    }

    @Override
    public void retractMessage(Message msg, final BasicCallback callback) {
        Logger.info(TAG, strings[8]);

        // Retraction is not done; the callback receives status 871326 and strings[9] through
        // ApiHelper.postCallback.
        ApiHelper.postCallback(callback, 871326, strings[9]);
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, String value) {
        if (!ApiHelper.checkInitAndUser(strings[2], null)) {
            return false;
        }
        // All four must be non-null; the error log then joins them with strings[4], [3] and [1].
        if (msg == null || msg.getContent() == null || key == null || value == null) {
            Logger.error(TAG, strings[4] + msg + strings[3] + key + strings[1] +
                    value);
            return false;
        }

        ((ChatMessage) msg).getContent().setStringExtra(key, value);
        // The extra is set on the content object only; nothing here persists it.
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, Number value) {
        // Same guard and log entries as the String overload; only the extra's type differs.
        if (!ApiHelper.checkInitAndUser(strings[2], null)) {
            return false;
        }
        if (msg == null || msg.getContent() == null || key == null || value == null) {
            Logger.error(TAG, strings[4] + msg + strings[3] + key + strings[1] +
                    value);
            return false;
        }

        ((ChatMessage) msg).getContent().setNumberExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, Boolean value) {
        // Boolean version of the same guard; a null Boolean is rejected before setBooleanExtra.
        if (!ApiHelper.checkInitAndUser(strings[2], null)) {
            return false;
        }
        if (msg == null || msg.getContent() == null || key == null || value == null) {
            Logger.error(TAG, strings[4] + msg + strings[3] + key + strings[1] +
                    value);
            return false;
        }

        ((ChatMessage) msg).getContent().setBooleanExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtras(Message msg, Map<String, String> extras) {
        if (!ApiHelper.checkInitAndUser(strings[23], null)) {
            return false;
        }
        // A null map is rejected; a non-null one is passed whole to setExtras.
        if (msg == null || msg.getContent() == null || extras == null) {
            Logger.error(TAG, strings[22] + msg + strings[21] + extras);
            return false;
        }

        ((ChatMessage) msg).getContent().setExtras(extras);
        return true;
    }

    @Override
    public synchronized boolean resetUnreadCount() {
        // Nothing is reset; always false.
        Logger.info(TAG, strings[5]);
        return false;
    }

    @Override
    public final void setDraft(String draft) {
        // Drafts are not kept for chat rooms; the text is ignored.
        Logger.info(TAG, strings[0]);
    }

    @Override
    public final void setDraftText(String draft) {
        // Same as setDraft: the text is only dropped, with strings[13] logged.
        Logger.info(TAG, strings[13]);
    }

    @Override
    public final boolean setContent(Message msg, MessageContent content) {
        if (!ApiHelper.checkInitAndUser(strings[11], null)) {
            return false;
        }
        if (msg == null || content == null) {
            Logger.error(TAG, strings[10] + msg + strings[12] + content);
            return false;
        }

        ChatMessage message = (ChatMessage) msg;
        // Content type, its name from toString and the content are set together, so the three
        // agree after this call.
        message.setContentType(content.getContentType());
        message.setContentTypeName(content.getContentType().toString());
        message.setContent(content);
        return true;
    }

    @Override
    public final boolean setMessageId(Message msg, Long id) {
        if (!ApiHelper.checkInitAndUser(strings[27], null)) {
            return false;
        }
        // The id must be positive, e.g. 0 or -3 is rejected; a null id fails while unboxing for
        // the comparison.
        if (msg == null || 0L >= id) {
            // Shares strings[15] with setStatus as the first part of the log text.
            Logger.error(TAG, strings[15] + msg + strings[26] + id);
            return false;
        }

        ((ChatMessage) msg).setServerMessageId(id);
        return true;
    }

    @Override
    public final boolean setStatus(Message msg, MessageStatus status) {
        if (!ApiHelper.checkInitAndUser(strings[16], null)) {
            return false;
        }
        // A null message or status is logged and rejected; otherwise the status is set in place.
        if (msg == null || status == null) {
            Logger.error(TAG, strings[15] + msg + strings[14] + status);
            return false;
        }

        ((ChatMessage) msg).setStatus(status);
        return true;
    }

    @Override
    public final boolean setServerTime(Message msg, long timestamp) {
        // msg must be a non-null ChatMessage; the timestamp becomes its create time, which
        // saveMessage compares against getLastMsgDate.
        if (!ApiHelper.checkInitAndUser(strings[17], null)) {
            return false;
        }

        ((ChatMessage) msg).setCreateTime(timestamp);
        return true;
    }

    /**
     * Thirty entries, read by index in the methods above; filled once by the static block below.
     */
    private static final String[] strings;

    // 解码字符串表
    static {
        String[] decoded = new String[30];
        String encoded = "";
        // The default branch, taken while state is -1, stores slot 0; case n then stores slot n +
        // 1, so 30 passes fill slots 0 to 29.
        int state = -1;
        int slot = 0;
        outer:
        while (true) {
            // Each outer pass starts from the current encoded text as a fresh char array.
            char[] cs = encoded.toCharArray();
            int length = cs.length;
            int index;
            int pending;
            // Both branches start at index 0; pending 1 transforms the first char at once.
            if (length == 1) {
                index = 0;
                pending = 1;
            } else {
                index = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int next = index;
                    // One char is transformed per entry when length is nonzero, then index
                    // advances by one.
                    while (true) {
                        char ch = cs[index];
                        // The position modulo 5 chooses one of five XOR constants, e.g. position
                        // 12 gives 12 % 5 = 2.
                        int key = next % 5;
                        cs[index] = (char) (ch ^
                                (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 10 : 126 : 9 : 89 : 82));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    index = next;
                    pending = 0;
                    continue;
                }
                // When index reaches length, the text is interned and the switch files it under
                // the current slot.
                if (length <= index) {
                    String value = new String(cs).intern();
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            state = 1;
                            slot = 2;
                            break;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            break;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            break;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            state = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            state = 5;
                            slot = 6;
                            break;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            state = 6;
                            slot = 7;
                            break;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            state = 7;
                            slot = 8;
                            break;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            state = 8;
                            slot = 9;
                            break;
                        case 8:
                            decoded[slot] = value;
                            encoded = "";
                            state = 9;
                            slot = 10;
                            break;
                        case 9:
                            decoded[slot] = value;
                            encoded = "";
                            state = 10;
                            slot = 11;
                            break;
                        case 10:
                            decoded[slot] = value;
                            encoded = "";
                            state = 11;
                            slot = 12;
                            break;
                        case 11:
                            decoded[slot] = value;
                            encoded = "";
                            state = 12;
                            slot = 13;
                            break;
                        case 12:
                            decoded[slot] = value;
                            encoded = "";
                            state = 13;
                            slot = 14;
                            break;
                        case 13:
                            decoded[slot] = value;
                            encoded = "";
                            state = 14;
                            slot = 15;
                            break;
                        case 14:
                            decoded[slot] = value;
                            encoded = "";
                            state = 15;
                            slot = 16;
                            break;
                        case 15:
                            decoded[slot] = value;
                            encoded = "";
                            state = 16;
                            slot = 17;
                            break;
                        case 16:
                            decoded[slot] = value;
                            encoded = "";
                            state = 17;
                            slot = 18;
                            break;
                        case 17:
                            decoded[slot] = value;
                            encoded = "";
                            state = 18;
                            slot = 19;
                            break;
                        case 18:
                            decoded[slot] = value;
                            encoded = "";
                            state = 19;
                            slot = 20;
                            break;
                        case 19:
                            decoded[slot] = value;
                            encoded = "";
                            state = 20;
                            slot = 21;
                            break;
                        case 20:
                            decoded[slot] = value;
                            encoded = "";
                            state = 21;
                            slot = 22;
                            break;
                        case 21:
                            decoded[slot] = value;
                            encoded = "";
                            state = 22;
                            slot = 23;
                            break;
                        case 22:
                            decoded[slot] = value;
                            encoded = "";
                            state = 23;
                            slot = 24;
                            break;
                        case 23:
                            decoded[slot] = value;
                            encoded = "";
                            state = 24;
                            slot = 25;
                            break;
                        case 24:
                            decoded[slot] = value;
                            encoded = "";
                            state = 25;
                            slot = 26;
                            break;
                        case 25:
                            decoded[slot] = value;
                            encoded = "";
                            state = 26;
                            slot = 27;
                            break;
                        case 26:
                            decoded[slot] = value;
                            encoded = "";
                            state = 27;
                            slot = 28;
                            break;
                        case 27:
                            decoded[slot] = value;
                            encoded = "";
                            state = 28;
                            slot = 29;
                            break;
                        // The last pass stores slot 29 and only then publishes the full array and
                        // leaves both loops.
                        case 28:
                            decoded[slot] = value;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            break;
                    }
                    // Leaves the inner loop so the outer loop rereads encoded for the next slot.
                    break;
                }
                // Chars remain, so the next inner pass transforms the one at index.
                pending = 1;
            }
        }
    }

}
