/*
 * report writes one info line to the log under this class's tag. getFilePath joins a directory and
 * a file name.
 */
package cn.zensaro.common.report;

import cn.zensaro.common.log.Logger;

import java.io.File;

/** Records SDK events (to the log) and names the SDK's files. */
public final class EventReporter {
    private static final String TAG = "EventReporter";

    private EventReporter() {
    }

    public static void report(String event, String uid, String type, String targetId, String appKey) {
        Logger.info(TAG, event + " uid=" + uid + " type=" + type + " target=" + targetId + " appKey=" + appKey);
    }

    /** Path of the file with the given name in the given directory, or null if either is unknown. */
    public static String getFilePath(String dir, String fileName) {
        if (dir == null || fileName == null) {
            return null;
        }
        // For example, "/data/x" and "a.db" give "/data/x/a.db". A relative directory is resolved
        // against the process's working directory.
        return new File(dir, fileName).getAbsolutePath();
    }
}
