// A small replacement of the OkGo HTTP library (com.lzy.okgo), written for this project over okhttp3:
// only the members the app calls.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
