// A small replacement of the OkGo HTTP library (com.lzy.okgo), written for this project over okhttp3:
// only the members the app calls. Form-encoded POST, or multipart once a File is added.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Object[]> files = new ArrayList<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Sets a form field, replacing an earlier value of the key. A null value is left out. */
    public PostRequest params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public PostRequest params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    /** Adds a file part; the same key may be given several times. */
    public PostRequest params(String key, File file) {
        files.add(new Object[]{key, file});
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Object[] f : files) {
                File file = (File) f[1];
                // Each file is sent as a plain body with no progress wrapper, so upProgress is
                // never called, unlike OkGo, which reports upload progress through that callback
                // while a multipart body is written.
                multi.addFormDataPart((String) f[0], file.getName(), RequestBody.create(mediaType(file), file));
            }
            body = multi.build();
        }
        Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        Call sent = OkGo.getOkHttpClient().newCall(request);
        OkGo.calls.add(sent);
        sent.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (OkGo.calls.remove(call) && !call.isCanceled()) {
                            callback.onError(call, null, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    final Exception e = new IOException("HTTP " + response.code() + " " + response.message());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (OkGo.calls.remove(call) && !call.isCanceled()) {
                                callback.onError(call, response, e);
                            }
                        }
                    });
                    return;
                }
                final T result;
                try {
                    result = callback.convertSuccess(response);
                } catch (final Exception e) {
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (OkGo.calls.remove(call) && !call.isCanceled()) {
                            callback.onSuccess(result, call, response);
                        }
                    }
                });
            }
        });
    }

    private static MediaType mediaType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }
}
