/*
 * Holds notification settings for a sent message; every field has a getter and no setter.
 */
package cn.jpush.im.android.api.options;

/** How a sent message is notified on the receiver's side. */
public class MessageSendingOptions {
    /**
     * Notifications are shown by default, while the other fields start as false or null.
     */
    private boolean showNotification = true;
    private boolean customNotificationEnabled;
    private String notificationTitle;
    private String notificationAtPrefix;
    private String notificationText;

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isCustomNotficationEnabled() {
        return customNotificationEnabled;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationAtPrefix() {
        return notificationAtPrefix;
    }

    public String getNotificationText() {
        return notificationText;
    }
}
