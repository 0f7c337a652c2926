/*
 * Turns the generic result into onComplete with a File, and lets the caller choose whether the
 * result is delivered on the UI thread.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

import java.io.File;

/** Answers a media download with the downloaded file (null when it failed). */
public abstract class DownloadCompletionCallback extends BasicCallback {
    public DownloadCompletionCallback(boolean runInUIThread) {
        super(runInUIThread);
    }

    public abstract void onComplete(int responseCode, String responseMessage, File file);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        // Without extras the file is null, as for failures that carry only a code.
        onComplete(responseCode, responseMessage, null);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // The first extra is cast to File, so it must be a File or null; an empty extras array
        // gives null.
        onComplete(responseCode, responseMessage, params.length > 0 ? (File) params[0] : null);
    }
}
