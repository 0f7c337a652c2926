/*
 * Turns offline-message results into prompt messages, one conversation at a time. handleResult
 * adds each request's sender uid to pendingUids, and execute later reads that set, so execute
 * relies on handleResult having run first on the same instance. execute fetches user info for
 * those uids and groups the requests by group or by sender. For each group it creates prompts and
 * drops the group's entries from MessageCache. It finishes with one callback. collectOnly chooses
 * between posting each prompt as its own message event and posting one OfflineMessageEvent per
 * conversation, and it also skips the duplicate check.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.MessageCache;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.zensaro.common.event.EventBus;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineMessageHandler extends BaseResultHandler {
    /**
     * Index use: [0] is the event tag and the success description, [1] is the duplicate log
     * prefix, [2] is the suffix on single-chat keys, [3] is the debug prefix and [4] is appended
     * to the sender's display name.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode(""), decode("")};
    private static final String logTag = OfflineMessageHandler.class.getSimpleName();
    /**
     * A LinkedHashSet drops repeated senders and keeps the order they first arrived in; its size
     * must equal the number of returned user infos, or execute reports failure.
     */
    private Set<Long> pendingUids = new LinkedHashSet<Long>();
    private boolean collectOnly;

    public OfflineMessageHandler(boolean collectOnly) {
        this.collectOnly = collectOnly;
    }

    // Strings are stored XOR-masked with a rolling five-value key
    private static String decode(String encoded) {
        // Each char is XORed with mask(index) and the result is interned, so equal results share
        // one String instance.
        char[] chars = encoded.toCharArray();
        int index = 0;
        // This early return matters: the do-while runs its body before testing, so an empty array
        // would throw on chars[0].
        if (chars.length == 0) return "";
        do {
            chars[index] ^= mask(index);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions, for example index 7 gives 7 % 5 = 2, which returns 6.
     */
    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 49;
            case 1:
                return 73;
            case 2:
                return 6;
            case 3:
                return 116;
            default:
                return 120;
        }
    }

    // Strings of the user info callback, decoded on first use with their own key
    private static final class CallbackStrings {
        /**
         * Index 0 is the failure description and index 1 is the success description; the nested
         * holder class is initialized only when gotResult first reads this array.
         */
        static final String[] strings = {decode(""), decode("")};

        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            int index = 0;
            if (chars.length == 0) return "";
            do {
                chars[index] ^= mask(index);
                index++;
            } while (index < chars.length);
            return new String(chars).intern();
        }

        private static int mask(int index) {
            switch (index % 5) {
                case 0:
                    return 106;
                case 1:
                    return 14;
                case 2:
                    return 116;
                case 3:
                    return 38;
                default:
                    return 79;
            }
        }
    }

    /**
     * A key that splits into more than one part is a single-chat key, and ids[0] is then the
     * sender uid, resolved through UserInfoCache by user name and app key. Otherwise ids[0] is a
     * group id.
     */
    private void sendOfflinePrompts(String id, final List<PendingMessage> requests) {
        String[] ids = id.split("");
        CachedUser sender = ids.length > 1 ? UserInfoCache.getInstance().getUser(Long.parseLong(ids[0])) : null;
        Conversation2 conv = ids.length > 1 ?
                sender != null ?
                        ConversationManager.getInstance().createConversation(ConversationType.single, sender.getUserName(), sender.getAppKey()) : null
                : ConversationManager.getInstance().createConversation(Long.parseLong(ids[0]));
        // With no conversation, for example when a single-chat sender is not cached, the group
        // gets no prompts, but the caller still removes its messages from MessageCache.
        if (conv == null)
            return;

        List<cn.jpush.im.android.api.model.Message> messageList = new ArrayList<cn.jpush.im.android.api.model.Message>();
        for (PendingMessage request : requests) {
            Logger.debug(logTag, strings[3] + request.getMsgId());
            // In a single chat every request shares one sender; in a group each request's sender
            // is looked up separately.
            CachedUser user = ids.length > 1 ? sender : UserInfoCache.getInstance().getUser(request.getFromUserId());
            cn.jpush.im.android.api.model.Message message = conv.createMessage(
                    new PromptContent((user != null ? user.getDisplayName() : null) + strings[4],
                            PromptContent.PromptType.app_rprbs),
                    "", user != null ? user.getUserName() : null,
                    user != null ? user.getAppKey() : null,
                    request.getTimestamp(), request.getMsgId(), "");

            if (!collectOnly) {
                MessageNotifier.postMessageEvent(0, strings[0], message);
            } else {
                messageList.add(message);
            }
        }

        // messageList fills only in collectOnly mode, so this batch event is posted only then.
        if (!messageList.isEmpty())
            EventBus.getInstance().post(new OfflineMessageEvent(conv, messageList));
    }

    static boolean isOfflineCode(int code) {
        return code == 999;
    }

    @Override
    protected final void handleResult(String uidStr, List<PendingMessage> requests, int serial) {
        for (PendingMessage request : requests) {
            pendingUids.add(request.getFromUserId());
        }
    }

    @Override
    protected final void execute(final List<PendingMessage> requests, final BasicCallback callback) {
        // The duplicate check looks only at the first request's msg id, and get(0) needs a
        // non-empty list. On a hit, success is reported and nothing else happens.
        if (!collectOnly && MessageCache.getInstance().hasRecord(0, requests.get(0).getMsgId())) {
            Logger.info(logTag, strings[1] + requests.get(0).getMsgId());
            ApiHelper.postCallback(callback, 0, strings[0]);
            return;
        }

        UserInfoHelper.fetchUserInfos(pendingUids, new GetUserInfoListCallback() {
            @Override
            public final void gotResult(int status, String desc, List<UserInfo> userInfoList) {
                // A count mismatch fails the whole batch, for example 3 pending uids with 2
                // returned infos yields code 871105, and no cache entries are removed.
                if (userInfoList == null ||
                        userInfoList != null && userInfoList.size() != pendingUids.size()) {
                    ApiHelper.postCallback(callback, 871105, CallbackStrings.strings[0]);
                    return;
                }

                // Group messages by group id, or by sender for single chats
                Map<String, List<PendingMessage>> aggregateMap = new HashMap<String, List<PendingMessage>>();
                for (PendingMessage request : requests) {
                    String id = request.getTargetGroupId() == 0 ?
                            request.getFromUserId() + strings[2] : request.getTargetGroupId() + "";
                    List<PendingMessage> existed = aggregateMap.get(id);
                    if (existed == null)
                        existed = new ArrayList<PendingMessage>();
                    existed.add(request);
                    aggregateMap.put(id, existed);
                }

                for (Map.Entry<String, List<PendingMessage>> entry : aggregateMap.entrySet()) {
                    sendOfflinePrompts(entry.getKey(), entry.getValue());
                    MessageCache.getInstance().removeMessages(0, entry.getValue());
                }
                // Success is reported once, after every group has been prompted and removed.
                ApiHelper.postCallback(callback, 0, CallbackStrings.strings[1]);
            }
        });
    }

}
