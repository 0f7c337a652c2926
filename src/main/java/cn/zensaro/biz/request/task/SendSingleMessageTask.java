/*
 * Sends SEND_SINGLE with targetId as arg 0 and the JSON as data, plus the notification fields when
 * options is not null.
 */
package cn.zensaro.biz.request.task;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

// Sends a message to a user.
public class SendSingleMessageTask extends SendMessageTask {
    public SendSingleMessageTask(long targetId, String json, long rid, long uid, MessageSendingOptions options,
            Message message) {
        super(SEND_SINGLE, targetId, json, rid, uid, options, message);
    }
}
