/*
 * Turns an HttpURLConnection response into callbacks. handleResponse reads the status code, then
 * the body through readBody, and packs each outcome into an android Message whose what code (0
 * success, 1 failure, 2 progress) is dispatched by handleMessage to onSuccess, onFailure or
 * onProgress. The messages get no target Handler and are handled directly, so every callback runs
 * on the thread that called handleResponse, before it returns. Progress is reported once per
 * 4096-byte chunk through postProgress. Log texts and a header name come from a string table built
 * when the class loads.
 */
package cn.zensaro.network.nativehttp.callback;

import android.os.Message;

import cn.zensaro.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class AbstractDownloadTask implements ResponseCallback {
    /**
     * Six strings filled by the static block: index 0 is the out-of-memory error text, 1 the
     * header name read by getContentLength, and 2 to 5 are log arguments.
     */
    private static final String[] messages;

    // The messages are stored XOR-obfuscated and decoded when the class loads
    static {
        String[] strings = new String[6];
        int j = 0;
        String s = "";
        int i = -1;
        decode:
        do {
            char[] xorStrings = s.toCharArray();
            if(xorStrings.length <= 1)
            {
                for(int k = 0; xorStrings.length > k; k++) {
                    int mod = k % 5;
                    // Each char is XORed with a key picked by its position mod 5, so positions 0
                    // and 5 share the key 88. The other branch applies the same transform.
                    xorStrings[k] = (char)(xorStrings[k] ^ (mod == 0 ? 88 : mod == 1 ? 107 : mod == 2 ? 43 : mod == 3 ? 38 : 53));
                }

            } else
            {
                for(int l = 0; xorStrings.length > l; l++) {
                    int mod = l % 5;
                    xorStrings[l] = (char)(xorStrings[l] ^ (mod == 0 ? 88 : mod == 1 ? 107 : mod == 2 ? 43 : mod == 3 ? 38 : 53));
                }

            }
            String s1 = (new String(xorStrings)).intern();
            // The switch works as a counter. i starts at -1, so default runs first and fills index
            // 0. Each later case fills strings[j] and moves j and i on by one, and case 4 fills
            // index 5 and leaves the loop, so exactly six passes fill the array in order.
            switch(i)
            {
            default:
                strings[j] = s1;
                s = "";
                j = 1;
                i = 0;
                break;

            case 0:
                strings[j] = s1;
                s = "";
                j = 2;
                i = 1;
                break;

            case 1:
                strings[j] = s1;
                s = "";
                j = 3;
                i = 2;
                break;

            case 2:
                strings[j] = s1;
                s = "";
                j = 4;
                i = 3;
                break;

            case 3:
                strings[j] = s1;
                s = "";
                j = 5;
                i = 4;
                break;

            case 4:
                strings[j] = s1;
                break decode;
            }
        } while(true);
        messages = strings;
    }

    /**
     * The array length checks guard against a malformed obj by logging instead of calling back.
     * Success needs at least status, headers and body, failure all four elements that
     * sendFailureMessage packs, and progress done and total.
     */
    private void handleMessage(Message message) {
        Object[] objects;
        switch (message.what) {
            case 0:
                objects = (Object[]) message.obj;
                if (objects != null && objects.length >= 3) {
                    onSuccess();
                } else {
                    Logger.i(messages[3], messages[5]);
                }
                break;
            case 1:
                objects = (Object[]) message.obj;
                if (objects != null && objects.length >= 4) {
                    // The status is the first element, boxed as an Integer by sendFailureMessage.
                    int status = (Integer) objects[0];
                    onFailure(status);
                } else {
                    Logger.i(messages[3], messages[4]);
                }
                break;
            case 2:
                objects = (Object[]) message.obj;
                if (objects != null && objects.length >= 2) {
                    long done = (Long) objects[0];
                    long total = (Long) objects[1];
                    onProgress(done, total);
                } else {
                    Logger.i(messages[3], messages[2]);
                }
                break;
            case 3: //cancel
                onCancel();
                break;
        }
    }

    /**
     * A missing header gives parseLong(null), which throws NumberFormatException, so both an
     * absent and a non-numeric value return -1.
     */
    protected static long getContentLength(HttpURLConnection cnn) {
        try {
            return Long.parseLong(cnn.getHeaderField(messages[1]));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public abstract void onSuccess();

    public abstract void onFailure(int statusCode);

    @Override
    public final void sendFailureMessage(int statusCode,
                        Map<String, List<String>> headers, byte[] body,
                        Throwable error) {
        // Message.obtain only supplies a pooled carrier here, and onFailure runs before this
        // method returns.
        final Message msg = Message.obtain(
                null, 1, new Object[]{
                Integer.valueOf(statusCode), headers, body, error});
        handleMessage(msg);
    }

    public void onProgress(long done, long total) {
    }

    byte[] readBody(HttpURLConnection cnn)
            throws IOException, CancelledException {
        byte[] body = null;
        if (cnn != null) {
            InputStream is = new BufferedInputStream(cnn.getInputStream());
            long max = getContentLength(cnn);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            try {
                byte[] tmp = new byte[4096];
                int count = 0;
                while ((len = is.read(tmp)) != -1) {
                    count += len;
                    baos.write(tmp, 0, len);
                    // When the length is unknown (-1) or 0, total is reported as 1, so 3000 bytes
                    // read with no length header post (3000, 1).
                    postProgress(count, max <= 0 ? 1 : max);
                }
                body = baos.toByteArray();
            } catch (OutOfMemoryError e) {
                System.gc();
                throw new IOException(messages[0]);
            } finally {
                // Both streams are closed on success, on error and on out-of-memory alike.
                baos.close();
                is.close();
            }
        }
        return body;
    }

    public void onCancel() {
    }

    public final void postProgress(long done, long total) {
        final Message msg = Message.obtain(
                null, 2,
                new Object[]{Long.valueOf(done), Long.valueOf(total)});
        handleMessage(msg);
    }

    @Override
    public final void handleResponse(HttpURLConnection cnn) throws IOException {
        int status;
        try {
            // A failed first read of the status is tried once more. If the second read also
            // throws, the IOException leaves handleResponse and no callback runs.
            status = cnn.getResponseCode();
        } catch (IOException e) {
            //Retry
            status = cnn.getResponseCode();
        }
        byte[] body = null;
        try {
            body = readBody(cnn);
            final Map<String, List<String>> headers = cnn.getHeaderFields();
            final Message msg = Message.obtain(
                    null, 0,
                    new Object[]{Integer.valueOf(status), headers, body});
            handleMessage(msg);
        } catch (CancelledException e) {
            // Cancellation skips both the success and the failure messages.
            onCancel();
        } catch (IOException e) {
            final Map<String, List<String>> headers = cnn.getHeaderFields();
            // body is still null here when readBody threw, because the assignment never completed.
            sendFailureMessage(status, headers, body, e);
        }
    }

}
