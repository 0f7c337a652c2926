/*
 * Holds the details of a group event notification in final fields set once by a constructor.
 * create() is the entry that refuses a missing type, and the second constructor covers events that
 * carry a single value instead of member lists.
 */
package cn.zensaro.biz.model;

import cn.jpush.im.android.api.content.EventNotificationContent;

import java.util.List;

/** A group event message's content: group, operator, event type, the members it concerns and their names. */
public class EventContent extends EventNotificationContent {
    private final long groupId;
    private final long operator;
    private final List<Long> userIds;
    private final List<String> userNames;
    private final boolean containsGroupOwner;
    private final Object extra;

    public EventContent(long groupId, long operator, EventNotificationType type, List<Long> userIds,
            List<String> userNames, boolean containsGroupOwner, Object extra) {
        this.groupId = groupId;
        this.operator = operator;
        // eventNotificationType is a field inherited from EventNotificationContent, so the type
        // lives on the parent rather than in a field of this class.
        this.eventNotificationType = type;
        // The lists are kept as the same references the caller passed, so later changes to them
        // show through here.
        this.userIds = userIds;
        this.userNames = userNames;
        this.containsGroupOwner = containsGroupOwner;
        this.extra = extra;
    }

    /** An event with one value (e.g. the new group type), for a member or not. */
    public EventContent(long groupId, long operator, EventNotificationType type, boolean isMember, String value) {
        // isMember is stored as containsGroupOwner, and the value becomes extra, with no user
        // lists.
        this(groupId, operator, type, null, null, isMember, value);
    }

    /** The event, or null without a type. */
    public static EventContent create(long groupId, long operator, EventNotificationType type, List<Long> userIds,
            List<String> userNames, Object extra) {
        if (type == null) {
            return null;
        }
        return new EventContent(groupId, operator, type, userIds, userNames, false, extra);
    }
}
