/*
 * Static helpers that format dates with the device's default time zone and read the app's own
 * version.
 */
package com.altero.www.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and version helpers.
 */
public class common {

    /**
     * Day of the given time in milliseconds, e.g. "2024-05-01".
     */
    public static String getTimeDay(long time) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * Now as year-month-day-hour-minute without padding, e.g. "2024-5-1-9-30".
     */
    public static String getNowTimeString() {
        return new SimpleDateFormat("yyyy-M-d-H-m").format(new Date());
    }

    /**
     * The installed version as shown to the user (versionName, else versionCode).
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
            // Only reached when versionName is null; versionCode 12 becomes "12".
            return "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the caller gets an empty string, not an exception.
            return "";
        }
    }
}
