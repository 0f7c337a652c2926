/*
 * Sends SEND_GROUP with groupId as arg 0 and the JSON as data; options, when given, add the
 * notification fields.
 */
package cn.zensaro.biz.request.task;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

// Sends a message to a group.
public class SendGroupMessageTask extends SendMessageTask {
    public SendGroupMessageTask(long groupId, String json, long rid, long uid, MessageSendingOptions options,
            Message message) {
        super(SEND_GROUP, groupId, json, rid, uid, options, message);
    }
}
