/*
 * Writes chat account values into the private "chat_config" preferences file through a static
 * SharedPreferences set by init.
 */
package com.altero.www.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat account values kept in the app's SharedPreferences. init must run first (BaseApplication).
 */
public class SharePreferenceManager {
    private static final String FILE_NAME = "chat_config";
    private static final String CACHED_PSW = "cached_psw";
    private static final String CACHED_AVATAR_PATH = "cached_avatar_path";
    private static final String REGISTER_NAME = "register_name";
    private static final String REGISTER_PASS = "register_pass";

    /**
     * Null until init runs, so any setter called earlier throws NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setCachedPsw(String psw) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after already sees the new value.
        sp.edit().putString(CACHED_PSW, psw).apply();
    }

    public static void setCachedAvatarPath(String path) {
        sp.edit().putString(CACHED_AVATAR_PATH, path).apply();
    }

    public static void setRegisterName(String name) {
        sp.edit().putString(REGISTER_NAME, name).apply();
    }

    public static void setRegistePass(String pass) {
        sp.edit().putString(REGISTER_PASS, pass).apply();
    }
}
