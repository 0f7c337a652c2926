/*
 * handleResponse reads the open connection and may throw IOException, which NativeHttpClient.get
 * turns into a sendFailureMessage call with status 0.
 */
package cn.zensaro.network.nativehttp.callback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

// Receives the answer of one HTTP request made by NativeHttpClient.
public interface ResponseCallback {
    void handleResponse(HttpURLConnection cnn) throws IOException;

    void sendFailureMessage(int statusCode, Map<String, List<String>> headers, byte[] body, Throwable error);
}
