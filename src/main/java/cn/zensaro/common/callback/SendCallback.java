/*
 * A single method that receives the server's result code, its description and the sent message.
 */
package cn.zensaro.common.callback;

import cn.jpush.im.android.api.model.Message;

/** Told how the server answered a sent message (0 = sent; the message then has its server id and time). */
public interface SendCallback {
    void onSendResult(int code, String description, Message message);
}
