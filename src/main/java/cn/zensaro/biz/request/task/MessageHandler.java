/*
 * Holds the callback an answer is reported to; both acknowledge hooks do nothing unless a subclass
 * overrides them.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.jpush.im.api.BasicCallback;

// A request waiting for the server: the dispatcher hands it the answer (or tells it that its ack arrived).
public abstract class MessageHandler {
    /**
     * onAnswer reads this field when the answer is handled, so a callback set after that point is
     * not used.
     */
    protected BasicCallback callback;

    public void setCallback(BasicCallback callback) {
        this.callback = callback;
    }

    public abstract void handleMessage(ServerMessage message);

    public void acknowledge() {
    }

    public void acknowledgeAsync() {
    }
}
