/*
 * Wraps a real-time-call payload as a protobuf ByteString.
 */
package cn.jpush.im.android.api.jmrtc;

import com.google.protobuf.ByteString;

/** A real-time-call signal from the server that no request waited for; its payload as received. */
public class JMRtcNotificationEvent {
    /**
     * Kept as received; there is no getter here.
     */
    private final ByteString data;

    public JMRtcNotificationEvent(ByteString data) {
        this.data = data;
    }
}
