package cn.zensaro.biz.dispatch;

import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.common.log.Logger;

// Receives the server's event notifications (message type 13).
public class EventNotifier {
    private static final String TAG = EventNotifier.class.getSimpleName();
    private static EventNotifier instance;

    public static synchronized EventNotifier getInstance() {
        if (instance == null) {
            instance = new EventNotifier();
        }
        return instance;
    }

    public void onEvent(MessageProtos.EventNotification notification) {
        Logger.d(TAG, "event notification " + notification.getType());
    }
}
