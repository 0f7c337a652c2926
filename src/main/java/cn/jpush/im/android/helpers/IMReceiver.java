/*
 * Broadcast receiver that forwards notification-click intents.
 */
package cn.jpush.im.android.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zensaro.biz.dispatch.MessageDispatcher;

/**
 * Receives the click on a chat notification and hands it to the SDK core.
 */
public class IMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context and intent are passed on unchanged.
        MessageDispatcher.handleNotificationClick(context, intent);
    }
}
