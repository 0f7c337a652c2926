/*
 * Turns the generic result into one typed value of type T, which is null when none is supplied.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

/** A callback whose result carries one value. */
public abstract class RequestCallback<T> extends BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage, T result);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        // A plain result has no value, so implementors get null.
        gotResult(responseCode, responseMessage, (T) null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // Because T is erased, this cast checks nothing; a value of the wrong type fails only
        // where the implementor uses it as T.
        gotResult(responseCode, responseMessage, params != null && params.length > 0 ? (T) params[0] : null);
    }
}
