/*
 * Declares Android permission name strings as constants in a nested class, so code can refer to
 * them by field.
 */
package com.altero.www;

public final class Manifest {

    public static final class permission {
        public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";

        public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";

        public static final String JPUSH_MESSAGE = "com.altero.www.permission.JPUSH_MESSAGE";
    }
}
