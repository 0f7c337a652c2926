/*
 * Applies a change of group keepers once MemberSyncTask has loaded the nicknames of the affected
 * members and the operator. First it updates the members' cached type in GroupCache. Action 1 sets
 * the type to group_keeper and action 2 sets it to group_member. It then decides whether a
 * conversation should show the event, creating one if needed. Finally it builds a
 * group_keeper_added or group_keeper_removed event message and posts it through MessageNotifier.
 */
package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.conversation.GroupDao;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.EventContent;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupKeeperHandler extends MemberSyncTask {
    private static final String tag = GroupKeeperHandler.class.getSimpleName();

    public GroupKeeperHandler(PendingMessage info) {
        super(info);
    }

    /**
     * This runs from the MemberSyncTask callback only after a successful nickname lookup. Every
     * other argument comes straight from the request.
     */
    @Override
    protected final void onMembersLoaded(List<String> memberNicknames) {
        notifyKeeperChange(request.getOperatorId(), request.getGroupId(), request.getMsgId(),
                request.getMemberIds(), memberNicknames, request.getTimestamp(), request.getActionType());
    }

    /**
     * synchronized locks this handler instance only. It serializes calls on the same task object,
     * not across different tasks for the same group.
     */
    private synchronized void notifyKeeperChange(long operatorId, long groupId, long msgId,
            List<Long> memberIds, List<String> memberNicknames, long timeStamp, int actionType) {
        // An actionType other than 1 or 2 leaves the cache unchanged. It also leaves notifyType
        // null, and that null is still passed to EventContent.create.
        if (actionType == 1) {
            GroupCache.getInstance().updateMemberType(groupId, memberIds, GroupMemberInfo.Type.group_keeper.getValue());
        } else if (actionType == 2) {
            GroupCache.getInstance().updateMemberType(groupId, memberIds, GroupMemberInfo.Type.group_member.getValue());
        }
        // The event is shown when the group field read below is 0 or the current user is among the
        // members. For example, a flag of 1 with the user not listed creates no conversation and
        // only logs a warning.
        boolean isImInvolved = memberIds.contains(IdProvider.getUserId());
        Conversation2 conv = ConversationManager.getInstance().getConversation(groupId);
        int groupFlag = GroupDao.getIntField(groupId, strings[3]);
        // A missing conversation is created only when the event will be shown, so flagged groups
        // gain no conversation from events that don't concern the user.
        if ((conv == null &&
                (groupFlag == 0 || isImInvolved))) {
            conv = ConversationManager.getInstance().createConversation(groupId);
        }
        // conv is checked again because createConversation's result is not assumed to be non-null.
        if (conv != null &&
                (groupFlag == 0 || isImInvolved)) {
            EventNotificationContent.EventNotificationType notifyType = null;
            if (actionType == 1) {
                notifyType = EventNotificationContent.EventNotificationType.group_keeper_added;
            } else if (actionType == 2) {
                notifyType = EventNotificationContent.EventNotificationType.group_keeper_removed;
            }

            EventContent content = EventContent.create(groupId, operatorId, notifyType, memberIds, memberNicknames, null);
            // A null content skips posting without the warning that the else branch logs.
            if (content != null) {
                Message msg = conv.createMessage(content, "", strings[0], "", timeStamp, msgId, "");
                MessageNotifier.postMessageEvent(0, strings[1], msg);
            }
        } else {
            Logger.warn(tag, strings[2]);
        }
    }

    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        // Each entry is XORed per character with a key picked by index modulo 5 and then interned.
        // Indexes 0 to 3 are used by the message, the notifier, the warning and the group field
        // lookup.
        String[] encoded = {"", "", "", ""};
        String[] result = new String[4];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int len = chars.length;
            for (int i = 0; i < len; i++) {
                int slot = i % 5;
                chars[i] = (char) (chars[i] ^ (slot == 0 ? 111 : slot == 1 ? 42 : slot == 2 ? 91 : slot == 3 ? 40 : 68));
            }
            result[index] = new String(chars).intern();
        }
        strings = result;
    }
}
