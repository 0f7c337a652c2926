/*
 * Base for message events; it keeps the response code and description.
 */
package cn.jpush.im.android.api.event;

/** An event about received messages, with a response code and description. */
public abstract class MessageBaseEvent {
    /**
     * There are no getters here; subclasses read these fields directly.
     */
    protected final int responseCode;
    protected final String responseDesc;

    protected MessageBaseEvent(int responseCode, String responseDesc) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
    }
}
