/*
 * Handles members being removed from a group once MemberSyncTask has loaded nicknames. It removes
 * them from GroupCache and applies a new owner parsed from the request's extra bytes. If the
 * current user was removed, it resets and clears the group. A group_member_removed event message
 * is posted when the group flag is 0 or the user was involved. The flow matches the non-dissolve
 * path of GroupMemberExitHandler, differing only in the event type and the string indexes.
 */
package cn.zensaro.biz.event.handler.group;

import android.content.ContentValues;

import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.conversation.GroupDao;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.EventContent;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupMemberRemovedHandler extends MemberSyncTask {
    private static final String tag = GroupMemberRemovedHandler.class.getSimpleName();

    public GroupMemberRemovedHandler(PendingMessage info) {
        super(info);
    }

    @Override
    protected final void onMembersLoaded(List<String> memberNicknames) {
        // The extra bytes are decoded as UTF-8 text before an owner id is parsed from them.
        notifyMemberRemoved(request.getOperatorId(), request.getGroupId(), request.getMsgId(),
                request.getMemberIds(), memberNicknames, request.getTimestamp(), request.getExtraBytes().toStringUtf8());
    }

    private synchronized void notifyMemberRemoved(long operatorId, long groupId, long msgId,
            List<Long> memberIds, List<String> memberNicknames, long timeStamp, String extra) {
        GroupCache.getInstance().removeMembers(groupId, memberIds);

        //更新群主
        long newOwner = StringHelper.parseNewOwner(extra);
        // An owner id of 0 from the parser leaves the cached owner unchanged.
        if (newOwner != 0) {
            GroupCache.getInstance().updateOwner(groupId, newOwner);
        }

        boolean includeMine = memberIds.contains(IdProvider.getUserId());
        // This is read before it is zeroed below. For example, a flag of 1 with the user removed
        // still posts the event, because includeMine alone is enough, and afterwards 0 is stored.
        int groupFlag = GroupDao.getIntField(groupId, strings[3]);
        if (includeMine) {
            ContentValues cv = new ContentValues();
            cv.put(strings[3], 0);
            cv.put(strings[0], 0);
            GroupCache.getInstance().updateGroup(groupId, cv);
            GroupCache.getInstance().updateGroupInfo(groupId, null);
            GroupCache.getInstance().clearGroup(groupId);
        }
        Conversation2 conv = ConversationManager.getInstance().getConversation(groupId);
        // A conversation is created only for an event that will be shown.
        if ((conv == null && (groupFlag == 0 || includeMine))) {
            conv = ConversationManager.getInstance().createConversation(groupId);
        }
        if (conv != null &&
                (groupFlag == 0 || includeMine)) {
            EventContent content = EventContent.create(groupId, operatorId,
                    EventNotificationContent.EventNotificationType.group_member_removed, memberIds, memberNicknames, null);
            // A null content skips posting silently, without the warning of the else branch.
            if (content != null) {
                Message msg = conv.createMessage(content, "", strings[1], "", timeStamp, msgId, "");
                MessageNotifier.postMessageEvent(0, strings[4], msg);
            }
        } else {
            Logger.warn(tag, strings[2]);
        }
    }

    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        // Each entry is XORed per character with a key chosen by index modulo 5, then interned.
        // Index 3 is both the flag field read and a key set to 0.
        String[] encoded = {"", "", "", "", ""};
        String[] result = new String[5];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int len = chars.length;
            for (int i = 0; i < len; i++) {
                int slot = i % 5;
                chars[i] = (char) (chars[i] ^ (slot == 0 ? 56 : slot == 1 ? 97 : slot == 2 ? 37 : slot == 3 ? 62 : 123));
            }
            result[index] = new String(chars).intern();
        }
        strings = result;
    }
}
