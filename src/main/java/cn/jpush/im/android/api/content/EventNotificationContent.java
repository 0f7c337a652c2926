/*
 * Content for a group event, tagged with the eventNotification content type.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** A group event shown in the conversation (member left, owner changed, ...). */
public class EventNotificationContent extends MessageContent {
    /**
     * The kinds of group change this content can report.
     */
    public enum EventNotificationType {
        group_member_added, group_member_removed, group_member_exit, group_info_updated, group_type_changed,
        group_max_member_count_changed, group_keeper_added, group_keeper_removed, group_dissolved,
        group_owner_changed
    }

    /**
     * Has no setter here, so it stays null unless a subclass or same-package code assigns it.
     */
    protected EventNotificationType eventNotificationType;

    public EventNotificationContent() {
        this.contentType = ContentType.eventNotification;
    }

    public EventNotificationType getEventNotificationType() {
        return eventNotificationType;
    }
}
