/*
 * Same data as MessageEvent, but a separate type so receivers can tell a click from an arrival.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/** The user clicked the notification of a message. */
public class NotificationClickEvent extends MessageEvent {
    /**
     * Passes everything to MessageEvent unchanged.
     */
    public NotificationClickEvent(int responseCode, String responseDesc, Message message) {
        super(responseCode, responseDesc, message);
    }
}
