/*
 * Base for a batch of pending read-status messages; subclasses implement process() and dispatch(),
 * and use complete() to post the result code and text to a callback.
 */
package cn.zensaro.biz.readstatus;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.util.ApiHelper;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

// A batch of read-status records: process() reads them, dispatch() applies them and answers the callback.
public abstract class ReadStatusTask {
    protected final List<PendingMessage> messages;

    protected ReadStatusTask(List<PendingMessage> messages) {
        this.messages = messages;
    }

    public abstract void process();

    public abstract void dispatch(BasicCallback callback);

    void complete(BasicCallback callback, int code, String message) {
        // A null callback is allowed and just skips the report.
        if (callback != null) {
            ApiHelper.postCallback(callback, code, message);
        }
    }
}
