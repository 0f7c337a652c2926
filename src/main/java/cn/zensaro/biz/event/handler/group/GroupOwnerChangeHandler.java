/*
 * Handles a group owner change once the member nicknames are loaded. The first id in the request's
 * member list is stored as the new owner in GroupCache. The group conversation is found or created
 * under the same isTemp and membership rule used for other group events. A group_owner_changed
 * event message is then posted with the member ids and nicknames.
 */
package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.conversation.GroupDao;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.EventContent;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;

import java.util.List;

public class GroupOwnerChangeHandler extends MemberSyncTask {
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};
    private static final String logTag = GroupOwnerChangeHandler.class.getSimpleName();

    public GroupOwnerChangeHandler(PendingMessage request) {
        super(request);
    }

    // Strings are stored XOR-masked with a rolling five-value key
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
                return 88;
            case 1:
                return 9;
            case 2:
                return 65;
            case 3:
                return 67;
            default:
                return 34;
        }
    }

    @Override
    protected final void onMembersLoaded(List<String> memberNicknames) {
        long uid = request.getFromUserId();
        long gid = request.getGroupId();
        long msgid = request.getMsgId();
        List<Long> mids = request.getMembers();
        long timestamp = request.getTimestamp();

        // An empty member list leaves the cached owner unchanged; isMember is then false, so the
        // visibility checks still decide whether a message is posted.
        if (!mids.isEmpty()) {
            long newOwner = mids.get(0);
            GroupCache.getInstance().updateOwner(gid, newOwner);
        }

        boolean isMember = mids.contains(IdProvider.getUserId());
        Conversation2 conv = ConversationManager.getInstance().getConversation(gid);
        int isTemp = GroupDao.getIntField(gid, strings[2]);
        // A missing conversation is created only when isTemp is 0 or the current user appears in
        // the member list.
        if (conv == null && (isTemp == 0 || isMember)) {
            conv = ConversationManager.getInstance().createConversation(gid);
        }

        // Example: isTemp 1 with the current user absent from mids logs and stops, even when a
        // conversation exists.
        if (conv == null || isTemp != 0 && !isMember) {
            Logger.info(logTag, strings[0]);
            return;
        }

        EventContent content = EventContent.create(gid, uid,
                EventNotificationContent.EventNotificationType.group_owner_changed, mids, memberNicknames, null);
        // When EventContent.create returns null, the owner update above still stands but no
        // message is posted.
        if (content != null) {
            cn.jpush.im.android.api.model.Message message = conv.createMessage(content,
                    "", strings[1], "", timestamp, msgid, "");
            MessageNotifier.postMessageEvent(0,
                    strings[3], message);
        }
    }
}
