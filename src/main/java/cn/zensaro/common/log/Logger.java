/*
 * Static wrappers over android.util.Log at five levels, verbose to error, all under the caller's
 * tag. Every other name is an alias that forwards to one of those five. Changing how a level logs
 * therefore means changing only its long-named method.
 */
package cn.zensaro.common.log;

import android.util.Log;

/** The SDK's log: Android's log under the caller's tag. */
public final class Logger {
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null" instead of being passed on as
        // null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        // The throwable goes to Log.e, which adds its stack trace to the log entry.
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * The short names, the doubled ones and the word forms below only forward, with no behaviour
     * of their own.
     */
    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void ii(String tag, String msg) {
        info(tag, msg);
    }

    public static void ww(String tag, String msg) {
        warn(tag, msg);
    }

    public static void ee(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void severe(String tag, String msg) {
        error(tag, msg);
    }

    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
