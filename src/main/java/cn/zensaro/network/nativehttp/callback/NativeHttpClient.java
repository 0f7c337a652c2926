/*
 * download queues each request on a fixed pool of two threads, so a third request waits until one
 * finishes. get opens the connection, sets timeouts and lets the callback read the response. It
 * then disconnects in every case. An IOException from opening or from handleResponse goes to
 * sendFailureMessage with status 0 and null headers and body.
 */
package cn.zensaro.network.nativehttp.callback;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs downloads over HttpURLConnection on its own threads and hands each answer to its callback.
public class NativeHttpClient {
    private final ExecutorService downloads = Executors.newFixedThreadPool(2);

    public NativeHttpClient(Context context) {
    }

    public void download(final String url, final ResponseCallback callback) {
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                get(url, callback);
            }
        });
    }

    static void get(String url, ResponseCallback callback) {
        HttpURLConnection cnn = null;
        try {
            cnn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 30 s of silence while reading.
            cnn.setConnectTimeout(10000);
            cnn.setReadTimeout(30000);
            // The callback must finish reading within this call, because the finally block
            // disconnects right after it returns.
            callback.handleResponse(cnn);
        } catch (IOException e) {
            callback.sendFailureMessage(0, null, null, e);
        } finally {
            if (cnn != null) {
                cnn.disconnect();
            }
        }
    }
}
