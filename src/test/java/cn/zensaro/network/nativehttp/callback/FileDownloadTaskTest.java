/*
 * Runs NativeHttpClient.download against a local HttpServer that serves a fixed 10000-byte body,
 * and checks that a FileDownloadTask subclass ends in one of its terminal callbacks. Each terminal
 * callback writes a label into outcome and counts down the latch, and download blocks on that
 * latch, so the assertions run only after the task has ended. The three tests cover a full write
 * with progress, a cancel checker that always answers true, and a 404 for an unknown path.
 */
package cn.zensaro.network.nativehttp.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cn.zensaro.common.task.CancelChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Job: a media file is downloaded to a file by FileDownloadTask, with progress, cancel and failure.
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {
    /**
     * Filled with (byte) i during setup, so the values wrap every 256 bytes; the byte-for-byte
     * compare then catches shifted or dropped chunks, not just a wrong length.
     */
    private final byte[] media = new byte[10000];
    private HttpServer server;
    private File target;
    /**
     * A count of one, so the first terminal callback releases the waiting test; a later callback
     * would only overwrite outcome.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * A one-element array lets the anonymous task write the result from whatever thread runs its
     * callbacks.
     */
    private final String[] outcome = new String[1];
    private long progress;

    @Before
    public void serveMedia() throws Exception {
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) i;
        }
        // Port 0 makes the system choose a free port, and download reads that port back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/voice.amr", exchange -> {
            // Sending the exact length lets the client know the total it reports to onProgress.
            exchange.sendResponseHeaders(200, media.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(media);
            }
        });
        server.start();
        target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void download(String path, CancelChecker checker) throws Exception {
        new NativeHttpClient(RuntimeEnvironment.getApplication()).download(
                "http://127.0.0.1:" + server.getAddress().getPort() + path, new FileDownloadTask(target, checker) {
                    @Override
                    public void onProgress(long count, long total) {
                        progress = count;
                    }

                    @Override
                    public void completeToFile(File file) {
                        outcome[0] = "file";
                        done.countDown();
                    }

                    @Override
                    public void completeWithStatus(int statusCode, File file) {
                        outcome[0] = "status " + statusCode;
                        done.countDown();
                    }

                    @Override
                    public void onFileCancelled(File file) {
                        outcome[0] = "cancelled";
                        done.countDown();
                    }
                });
        // This fails the test instead of hanging when no terminal callback arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadsTheWholeFileWithProgress() throws Exception {
        download("/media/voice.amr", null);
        assertEquals("file", outcome[0]);
        assertArrayEquals(media, Files.readAllBytes(target.toPath()));
        // Only the last count is kept, so this proves that the final onProgress call reported
        // every byte.
        assertEquals(media.length, progress);
    }

    @Test
    public void cancelledDownloadEndsAsCancelled() throws Exception {
        // The checker answers true from the start, so the task must stop before the whole body is
        // written; only that the file is short is asserted, not its size.
        download("/media/voice.amr", () -> true);
        assertEquals("cancelled", outcome[0]);
        assertFalse(target.length() == media.length);
    }

    @Test
    public void missingFileEndsWithItsStatus() throws Exception {
        // No context serves this path, so HttpServer answers 404, and the code must reach
        // completeWithStatus rather than completeToFile.
        download("/media/none.amr", null);
        assertEquals("status 404", outcome[0]);
    }
}
