/*
 * Turns a group info update into an event notification once the member nicknames are loaded. The
 * request's UTF-8 data is parsed as an update entity. Type changes and max-member-count changes
 * are written straight into GroupCache; any other kind, an unknown type or data that cannot be
 * parsed triggers a full GetGroupInfoTask refresh. Then it finds or creates the group conversation
 * and posts an EventContent message carrying the update's result value.
 */
package cn.zensaro.biz.event.handler.group;

import android.content.ContentValues;

import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.conversation.GroupDao;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.EventContent;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;

import java.util.List;

public class GroupInfoUpdateHandler extends MemberSyncTask {
    private static final String[] strings = {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
    private static final String logTag = GroupInfoUpdateHandler.class.getSimpleName();

    public GroupInfoUpdateHandler(PendingMessage request) {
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
                return 80;
            case 1:
                return 9;
            case 2:
                return 115;
            case 3:
                return 40;
            default:
                return 97;
        }
    }

    @Override
    protected final void onMembersLoaded(List<String> memberNicknames) {
        long gid = request.getGroupId();
        // Membership is judged from the request's member list, not from cached group data.
        boolean isMember = request.getMembers().contains(IdProvider.getUserId());
        Conversation2 conv = ConversationManager.getInstance().getConversation(gid);
        // A nonzero isTemp combined with a current user who is not a member suppresses the
        // notification below.
        int isTemp = GroupDao.getIntField(gid, strings[3]);

        JsonModels.UpdateEntity updEntity = StringHelper.parseUpdateEntity(
                request.getData().toStringUtf8());
        // value stays empty and type stays group_info_updated when the data cannot be parsed.
        String value = "";
        EventNotificationContent.EventNotificationType type = EventNotificationContent.EventNotificationType.group_info_updated;
        if (updEntity != null) {
            value = updEntity.result;
            JsonModels.UpdateEntity.Type updType = JsonModels.UpdateEntity.Type.getTypeFromValue(updEntity.type);
            if (updType != null) {
                switch (updType) {
                    case group_type_changed:
                        type = EventNotificationContent.EventNotificationType.group_type_changed;
                        try {
                            ContentValues typeValue = new ContentValues();
                            // If parsing fails, the error is logged and the cache is left
                            // unchanged, but type is already set, so the notification is still
                            // posted with the raw result string.
                            typeValue.put(strings[2], (Integer.parseInt(updEntity.result)));
                            GroupCache.getInstance().updateGroup(gid, typeValue);
                        } catch (NumberFormatException e) {
                            Logger.logError(logTag, strings[0]);
                        }
                        break;
                    case group_max_member_count_changed:
                        type = EventNotificationContent.EventNotificationType.group_max_member_count_changed;
                        try {
                            ContentValues countValue = new ContentValues();
                            countValue.put(strings[1], (Integer.parseInt(updEntity.result)));
                            GroupCache.getInstance().updateGroup(gid, countValue);
                        } catch (NumberFormatException e) {
                            Logger.logError(logTag, strings[0]);
                        }
                        break;
                    default:
                        // Kinds without a direct cache field are refreshed from the server
                        // instead.
                        new GetGroupInfoTask(gid, null, false).execute();
                        break;
                }
            } else {
                new GetGroupInfoTask(gid, null, false).execute();
            }
        } else {
            new GetGroupInfoTask(gid, null, false).execute();
        }

        // A conversation is created only when none exists and isTemp is 0 or the user is a member,
        // and never for max-member-count changes. So such a change with no existing conversation
        // returns at the next check without posting anything.
        if (conv == null && (isTemp == 0 || isMember)
                && type != EventNotificationContent.EventNotificationType.group_max_member_count_changed) {
            conv = ConversationManager.getInstance().createConversation(gid);
        }
        // Example: isTemp 1 and not a member means return, even when a conversation already
        // exists.
        if (conv == null || isTemp != 0 && !isMember) {
            return;
        }

        cn.jpush.im.android.api.model.Message message = conv.createMessage(
                new EventContent(gid, request.getFromUserId(), type, isMember, value),
                "", strings[5], "", request.getTimestamp(), request.getMsgId(), "");
        MessageNotifier.postMessageEvent(
                0, strings[4], message);
    }
}
