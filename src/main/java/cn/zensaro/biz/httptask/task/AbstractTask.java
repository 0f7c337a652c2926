/*
 * Base of the HTTP tasks: a subclass implements doRequest, and execute() queues it on a shared
 * pool of two threads. get() performs a blocking GET against the configured host and returns the
 * body as text, or null. Subclasses call get() inside doRequest, so when they are started through
 * execute() the network call runs off the caller's thread.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.BizConfig;
import cn.zensaro.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// An HTTP request to the chat server (BizConfig.resourceHost:resourcePort), run on the HTTP task threads.
public abstract class AbstractTask {
    private static final String TAG = AbstractTask.class.getSimpleName();
    /**
     * Core and maximum size are both 2 and the queue is unbounded, so at most two requests run at
     * once and the rest wait. The 30-second keep-alive does not apply to core threads unless core
     * timeout is enabled.
     */
    public static final ThreadPoolExecutor httpTaskExecutor =
            new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    // the answer's JSON, or null when the server could not be reached or did not answer 200
    protected static String get(String path) {
        HttpURLConnection cnn = null;
        try {
            // path must begin with '/' and carry its query already encoded; it is appended to host
            // and port as is.
            cnn = (HttpURLConnection) new URL("http://" + BizConfig.resourceHost + ":" + BizConfig.resourcePort + path).openConnection();
            cnn.setConnectTimeout(10000);
            cnn.setReadTimeout(10000);
            // Any status other than 200, including 201 or 204, counts as failure.
            if (cnn.getResponseCode() != 200) {
                Logger.warn(TAG, path + " answered " + cnn.getResponseCode());
                return null;
            }
            InputStream is = cnn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Reads in 4 KB chunks until the end of the stream, so the whole body is held in
            // memory.
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.warn(TAG, path + " failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (cnn != null) {
                cnn.disconnect();
            }
        }
    }

    protected abstract void doRequest();

    /**
     * Returns at once; the outcome reaches anyone only through what doRequest does, such as
     * posting a callback.
     */
    public void execute() {
        httpTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doRequest();
            }
        });
    }
}
