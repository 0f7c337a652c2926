/*
 * Writes debug lines under one tag; the "" + msg concatenation logs a null message as "null".
 */
package com.altero.www.utils;

import android.util.Log;

/**
 * Debug log under one tag for the whole app.
 */
public class LogUtils {
    private static final String TAG = "altero";

    public static void d(String msg) {
        Log.d(TAG, "" + msg);
    }
}
