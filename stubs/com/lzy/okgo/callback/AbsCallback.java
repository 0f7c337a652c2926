// A small replacement of the OkGo HTTP library (com.lzy.okgo), written for this project over okhttp3:
// only the members the app calls. All methods are called on the main thread, except convertSuccess.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns a successful response into the value handed to onSuccess (called off the main thread). */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** A failed call (response null) or an HTTP error status. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Upload progress; this replacement reports none (the app's overrides are empty). */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
