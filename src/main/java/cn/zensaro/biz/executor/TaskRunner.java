package cn.zensaro.biz.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs the session's background jobs (such as the sync after a login) one after another. */
public final class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void run(Runnable job) {
        executor.execute(job);
    }

    /** Drops the jobs not yet started (the session ended). */
    public void clear() {
        executor.getQueue().clear();
    }
}
