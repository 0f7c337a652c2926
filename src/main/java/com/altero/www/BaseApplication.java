/*
 * onCreate saves the application context for getContext, then initialises OkGo, the chat
 * preferences and JMessageClient with the app key. getContext returns null until onCreate has run.
 */
package com.altero.www;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;

import com.lzy.okgo.OkGo;
import com.altero.www.chat.utils.SharePreferenceManager;
import com.altero.www.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Application entry. Initialises the HTTP client and the chat preferences, and keeps the screens
 * registered by name so that logout can close them all at once.
 */
public class BaseApplication extends Application {

    private static Context context;

    /**
     * One entry per screen name; registering the same name again replaces the older screen.
     */
    private static Map<String, Activity> destoryMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the application context, which lives as long as the process, so keeping it in a
        // static field holds no screen.
        context = getApplicationContext();
        OkGo.init(this);
        SharePreferenceManager.init(this);
        JMessageClient.init(this, Constant.APP_KEY);
    }

    public static Context getContext() {
        return context;
    }

    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    /**
     * Finishes every registered screen and forgets them.
     */
    public static void destoryActivityByAll() {
        // finish does not remove anything from the map, so the loop can run over the values. The
        // clear afterwards drops every entry at once.
        for (Activity activity : destoryMap.values()) {
            activity.finish();
        }
        destoryMap.clear();
    }
}
