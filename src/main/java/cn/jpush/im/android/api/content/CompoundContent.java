/*
 * Base for content made of several parts: the sending side strips local paths, and the receiving
 * side starts its own downloads and reports them through a DownloadCompletionCallback.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.Message;

/** Content made of several parts; it fetches what it needs itself when its message arrives. */
public abstract class CompoundContent extends MessageContent {
    /** A sent message carries no local file paths. */
    public abstract void clearLocalInfosWhenSend();

    /**
     * Gets the received message and a callback that is given the downloaded file.
     */
    public abstract void autoDownloadWhenMsgReceived(Message message, DownloadCompletionCallback callback);
}
