/*
 * Starts MessageNotifier's queue through a Runnable handed to TaskRunner instead of calling it on
 * the caller's thread.
 */
package cn.zensaro.biz.request.dispatch;

import android.content.Context;

import cn.zensaro.biz.executor.TaskRunner;
import cn.zensaro.biz.notify.MessageNotifier;

/** Starts the sync of a session: the messages received (and queued) meanwhile are handed on to the app. */
public final class SyncStarter {
    private SyncStarter() {
    }

    public static void start(Context context, boolean full) {
        TaskRunner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                MessageNotifier.getInstance().startQueue();
            }
        });
    }
}
