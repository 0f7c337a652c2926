/*
 * Streams the response body into targetFile instead of memory and posts progress after each chunk.
 * Between chunks it polls a CancelChecker, and a cancel throws CancelledException, which the base
 * handleResponse turns into onCancel and then onFileCancelled. Success and failure are sealed and
 * forwarded, with the target file, to completeToFile and completeWithStatus.
 */
package cn.zensaro.network.nativehttp.callback;

import cn.zensaro.common.task.CancelChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class FileDownloadTask extends AbstractDownloadTask {

    private static final String cancelMessage;
    protected final File targetFile;
    protected final boolean append;
    protected CancelChecker cancelChecker;

    // The message is stored XOR-obfuscated and decoded when the class loads
    static {
        char[] chars = "".toCharArray();
        for (int k = 0; chars.length > k; k++) {
            int mod = k % 5;
            // The same position-mod-5 XOR scheme as the base class, with its own keys, builds the
            // text for the cancel exception.
            chars[k] = (char) (chars[k] ^ (mod == 0 ? 1 : mod == 1 ? 61 : mod == 2 ? 98 : mod == 3 ? 2 : 46));
        }
        cancelMessage = new String(chars).intern();
    }

    public FileDownloadTask(final File file) {
        this(file, null);
    }

    public FileDownloadTask(final File file, CancelChecker cancelChecker) {
        this.targetFile = file;
        // append is always false, so each download overwrites the file from its start.
        append = false;
        // A null checker is replaced by one that never cancels, so readBody can call isCancelled
        // with no null check.
        if (cancelChecker == null) {
            cancelChecker = new CancelChecker() {
                @Override
                public final boolean isCancelled() {
                    return false;
                }
            };
        }
        this.cancelChecker = cancelChecker;
    }

    @Override
    public final void onSuccess() {
        completeToFile(targetFile);
    }

    @Override
    public final void onFailure(int statusCode) {
        completeWithStatus(statusCode, targetFile);
    }

    public abstract void completeWithStatus(int statusCode, File file);

    public abstract void completeToFile(File file);

    @Override
    final byte[] readBody(HttpURLConnection cnn)
            throws IOException, CancelledException {
        byte[] body = null;
        if (cnn != null) {
            InputStream is = new BufferedInputStream(cnn.getInputStream());
            FileOutputStream fos = null;
            try {
                long max = getContentLength(cnn);
                fos = new FileOutputStream(targetFile, append);
                byte[] tmp = new byte[4096];
                int len;
                long count = 0;
                while ((len = is.read(tmp)) != -1) {
                    // The check runs after each read but before the write, so the chunk just read
                    // is dropped, while bytes already written stay in the file.
                    if (cancelChecker.isCancelled()) {
                        throw new CancelledException(cancelMessage);
                    }
                    count += len;
                    fos.write(tmp, 0, len);
                    postProgress(count, max);
                }
            } finally {
                // The nested finally still closes the input stream when flush or close of the file
                // stream throws.
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
        }
        return body;
    }

    @Override
    public final void onCancel() {
        onFileCancelled(targetFile);
    }

    public void onFileCancelled(File file) {
    }

}
