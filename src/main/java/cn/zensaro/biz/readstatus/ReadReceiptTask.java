/*
 * Collects read receipts from a batch of pending messages and attaches the receipted message ids
 * to local conversations. process() has to run before dispatch(). process() parses each message's
 * JSON content into a ReadReceiptEntity, sets its message ids from the message, and merges all
 * entities for the same target into one. dispatch() then resolves type 3 targets to single
 * conversations through an asynchronous user-info lookup and type 4 targets through a direct
 * conversation lookup. It adds the ids to any conversation found and reports through complete().
 */
package cn.zensaro.biz.readstatus;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.util.JsonUtil;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadReceiptTask extends ReadStatusTask {
    private static final String[] STRINGS;
    private final static String TAG = ReadReceiptTask.class.getSimpleName();
    /**
     * Keyed by target id. Unlike a newest-wins map, a repeated target here accumulates message ids
     * into the entity stored first.
     */
    private Map<Long, JsonModels.ReadReceiptEntity> receipts = new HashMap<Long, JsonModels.ReadReceiptEntity>();

    // Decodes the XOR-obfuscated message strings.
    static {
        // Slots 0 to 3 are filled in step order (-1 to 0, 0 to 1, 1 to 2, 2 to 3), and STRINGS is
        // assigned only after slot 3 is written.
        String[] decoded = new String[4];
        String encoded = "";
        int step = -1;
        int index = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decoding;
            if (length <= 1) {
                pos = 0;
                decoding = 1;
            } else {
                pos = 0;
                decoding = 0;
            }
            while (true) {
                if (decoding != 0) {
                    int keyPos = pos;
                    while (true) {
                        if (length == 0) break;
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        // Each character at position p is XORed with one of five key values chosen
                        // by p % 5, and one character is handled per pass.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 54 : 22 : 16 : 59 : 27));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    decoding = 0;
                    continue;
                }
                if (length <= pos) {
                    // After the last character is transformed, the string is interned and stored
                    // in the slot selected by the current step.
                    String value = new String(chars).intern();
                    if (step != 0) {
                        if (step != 1) {
                            if (step != 2) {
                                decoded[index] = value;
                                encoded = "";
                                step = 0;
                                index = 1;
                                break;
                            }
                            decoded[index] = value;
                            STRINGS = decoded;
                            break outer;
                        }
                        decoded[index] = value;
                        encoded = "";
                        step = 2;
                        index = 3;
                        break;
                    }
                    decoded[index] = value;
                    encoded = "";
                    step = 1;
                    index = 2;
                    break;
                }
                decoding = 1;
            }
        }
    }

    public ReadReceiptTask(List<PendingMessage> messages) {
        super(messages);
    }

    @Override
    public final void process() {
        for (PendingMessage msg : messages) {
            // Messages carrying the uid reported by JCoreInterface are skipped with a warning.
            if (JCoreInterface.getUid() == msg.getUid()) {
                Logger.warn(TAG, STRINGS[1]);
                continue;
            }
            JsonModels.ReadReceiptEntity readReceipt = JsonUtil.fromJson(msg.getContent().toStringUtf8(), JsonModels.ReadReceiptEntity.class);
            // The message ids come from the message envelope's id list, not from the JSON content.
            readReceipt.setMsgIds(msg.getMsgIdsList());
            JsonModels.ReadReceiptEntity savedEntity = receipts.get(readReceipt.target);
            Logger.debug(TAG, STRINGS[0] + readReceipt);
            // For example, receipts for target 7 with ids [1, 2] and then [3] keep the first
            // entity and pass [3] to its addToMsgIdList.
            if (savedEntity == null) {
                receipts.put(readReceipt.target, readReceipt);
            } else {
                savedEntity.addToMsgIdList(readReceipt.getMsgIds());
            }
        }
        Logger.debug(TAG, STRINGS[2] + receipts);
    }

    @Override
    public final void dispatch(final BasicCallback callback) {
        // An empty batch still calls complete() once with code 0.
        if (receipts.isEmpty()) {
            complete(callback, 0, STRINGS[3]);
            return;
        }
        for (final JsonModels.ReadReceiptEntity rr : receipts.values()) {
            // Copied into a final local so the anonymous callback can use it for the app-key
            // lookup after requestUserInfo returns.
            final Long targetId = rr.target;
            if (3 == rr.type) {
                UserInfoHelper.requestUserInfo(rr.target, new UserInfoHelper.UserInfoCallback() {
                    @Override
                    public final void gotResult(int responseCode, String responseMessage, List<String> usernames) {
                        // Receipts are attached only when the lookup returned code 0 and at least
                        // one username. complete() runs either way with the lookup's own code and
                        // message.
                        if (responseCode == 0 && !usernames.isEmpty()) {
                            String username = usernames.get(0);
                            String appkey = UserInfoHelper.getAppKey(targetId);
                            Conversation2 conversation2 = ConversationManager.getInstance().getConversation(ConversationType.single, username, appkey);
                            if (conversation2 != null) {
                                conversation2.addReceipts(rr.getMsgIds());
                            }
                        }
                        ReadReceiptTask.this.complete(callback, responseCode, responseMessage);
                    }
                });
            } else if (4 == rr.type) {
                Conversation2 conversation2;
                // Type 4 targets use the single-argument getConversation overload with the numeric
                // id, with no username lookup.
                if ((conversation2 = ConversationManager.getInstance().getConversation(rr.target)) != null) {
                    conversation2.addReceipts(rr.getMsgIds());
                }
                // Reported as success regardless of whether a conversation was found. Entries of
                // other types never call complete().
                complete(callback, 0, STRINGS[3]);
            }

        }
    }
}
