/*
 * Static helper around the shared background executor's queue.
 */
package cn.zensaro.base.transaction;

import cn.zensaro.common.task.Task;

/** The database's queued transactions (they run on the background executor). */
public final class TransactionContext {
    /**
     * Private, so the class is never instantiated.
     */
    private TransactionContext() {
    }

    /** Drops the transactions not yet started. */
    public static void clearAll() {
        // Removes every task still queued on Task.backgroundExecutor, not only database tasks; a
        // task already running goes on.
        Task.backgroundExecutor.getQueue().clear();
    }
}
