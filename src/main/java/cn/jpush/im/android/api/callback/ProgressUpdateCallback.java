/*
 * Turns extras into progress calls and ignores plain results.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

/** Reports the progress (0..1) of an upload or download. */
public abstract class ProgressUpdateCallback extends BasicCallback {
    public abstract void onProgressUpdate(double percent);

    /**
     * A plain result carries no progress, so it is dropped.
     */
    @Override
    public void gotResult(int responseCode, String responseMessage) {
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // Only a Double first extra is reported; a Float or an Integer is dropped without notice.
        if (params != null && params.length > 0 && params[0] instanceof Double) {
            onProgressUpdate((Double) params[0]);
        }
    }
}
