// A small replacement of the OkGo HTTP library (com.lzy.okgo), written for this project over okhttp3:
// only the members the app calls.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.PostRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static Application context;
    private static OkHttpClient client;
    private static final OkGo instance = new OkGo();
    /** Requests sent whose callback has not run yet on the main thread. */
    public static final Set<Call> calls = Collections.synchronizedSet(new HashSet<Call>());

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    /** The one client every request goes through. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static OkGo getInstance() {
        return instance;
    }

    /** Cancels the pending requests tagged with tag: none of their callbacks runs. */
    public void cancelTag(Object tag) {
        synchronized (calls) {
            for (Call call : calls) {
                if (call.request().tag() == tag) {
                    call.cancel();
                }
            }
        }
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
