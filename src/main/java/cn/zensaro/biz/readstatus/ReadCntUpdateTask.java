/*
 * Applies read-count updates from a batch of pending messages to the last-read time of local
 * conversations. process() has to run before dispatch(). process() parses each message's JSON
 * content into a ReadCntUpdateEntity, stamps it with the message time and keeps only the newest
 * entity per target in cntUpdates. dispatch() then reads that map. It resolves a type 3 target to
 * a single conversation through an asynchronous user-info lookup and a type 4 target to a group
 * conversation. It updates the last-read time only when that conversation already exists, and
 * reports through complete().
 */
package cn.zensaro.biz.readstatus;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.util.JsonUtil;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadCntUpdateTask extends ReadStatusTask {

    private static final String[] STRINGS;
    private final static String TAG = ReadCntUpdateTask.class.getSimpleName();
    /**
     * Keyed by the entity's target id, so each target holds at most one pending update: the one
     * with the largest message time seen by process().
     */
    private Map<Long, JsonModels.ReadCntUpdateEntity> cntUpdates = new HashMap<Long, JsonModels.ReadCntUpdateEntity>();

    // Decodes the XOR-obfuscated message strings.
    static {
        // Slots 0 to 4 are filled in order. The step value selects the slot (-1 to 0, 0 to 1, and
        // so on up to 3 to 4), and STRINGS is published only after the last slot is written.
        String[] decoded = new String[5];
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
                        // Each character at position p is XORed with one of five key values,
                        // chosen by p % 5, so the key cycles every five characters.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 39 : 44 : 92 : 10 : 76));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    // Exactly one character is transformed per pass; pos then advances and the
                    // outer check decides whether the string is finished.
                    pos = keyPos;
                    decoding = 0;
                    continue;
                }
                // Once every character has been transformed, the result is interned and stored in
                // the current slot, and the next step is prepared.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (step != 0) {
                        if (step != 1) {
                            if (step != 2) {
                                if (step != 3) {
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
                            index = 4;
                            encoded = "";
                            step = 3;
                            break;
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

    public ReadCntUpdateTask(List<PendingMessage> messages) {
        super(messages);
    }

    @Override
    public final void process() {
        for (PendingMessage msg : messages) {
            // Messages carrying the same uid that JCoreInterface reports are skipped with a
            // warning and never reach cntUpdates.
            if (JCoreInterface.getUid() == msg.getUid()) {
                Logger.warn(TAG, STRINGS[0]);
                continue;
            }
            JsonModels.ReadCntUpdateEntity cntUpdateEntity = JsonUtil.fromJson(msg.getContent().toStringUtf8(), JsonModels.ReadCntUpdateEntity.class);
            // The entity's time comes from the message envelope, not the JSON body, and is what
            // later decides which update wins.
            cntUpdateEntity.mTime = msg.getTime();
            JsonModels.ReadCntUpdateEntity savedEntity = cntUpdates.get(cntUpdateEntity.target);
            Logger.debug(TAG, STRINGS[2] + cntUpdateEntity);
            // Keeps the newest update per target. For example, times 100 then 90 for target 42
            // keep the 100 entry. Equal times keep the one stored first, because the comparison is
            // strict.
            if (savedEntity == null || savedEntity.mTime < cntUpdateEntity.mTime) {
                cntUpdates.put(cntUpdateEntity.target, cntUpdateEntity);
            }
        }
        Logger.debug(TAG, STRINGS[1] + cntUpdates);
    }

    @Override
    public final void dispatch(final BasicCallback callback) {
        // With nothing collected, complete() is still called once with code 0, so the caller gets
        // a result.
        if (cntUpdates.isEmpty()) {
            complete(callback, 0, STRINGS[3]);
            return;
        }
        // complete() is invoked once for each type 3 or type 4 entry. Entries of any other type
        // call nothing.
        for (final JsonModels.ReadCntUpdateEntity update : cntUpdates.values()) {
            Logger.debug(TAG, STRINGS[4] + update);
            switch (update.type) {
                case 3: {
                    // The numeric target must first be turned into a username before the single
                    // conversation can be looked up. The update happens inside the callback, once
                    // requestUserInfo delivers its result.
                    UserInfoHelper.requestUserInfo(update.target, new UserInfoHelper.UserInfoCallback(false) {
                        @Override
                        public final void gotResult(int responseCode, String responseMessage, List<String> usernames) {
                            // A null or empty username list skips the update, but complete() still
                            // runs with the lookup's response code and message.
                            if (usernames != null && !usernames.isEmpty()) {
                                String username = usernames.get(0);
                                String appkey = UserInfoHelper.getAppKey(update.target);
                                if (ConversationManager.getInstance().getConversation(ConversationType.single, username, appkey) != null) {
                                    ConversationManager.getInstance().updateLastReadTime(ConversationType.single, username, appkey, update.mTime);
                                }
                            }
                            ReadCntUpdateTask.this.complete(callback, responseCode, responseMessage);
                        }
                    });
                    break;
                }
                case 4: {
                    // Group conversations are looked up by the target id rendered as a decimal
                    // string with an empty app key, e.g. target 1001 becomes "1001".
                    String groupId = String.valueOf(update.target);
                    if ((ConversationManager.getInstance().getConversation(ConversationType.group, groupId, "")) != null) {
                        ConversationManager.getInstance().updateLastReadTime(ConversationType.group, groupId, "", update.mTime);
                        // Both branches report success with code 0; a missing group conversation
                        // just means no last-read time is written.
                        complete(callback, 0, STRINGS[3]);
                    } else {
                        complete(callback, 0, STRINGS[3]);
                    }
                    break;
                }
            }
        }
    }
}
