/*
 * A task starts incomplete, with a list of waiting runnables. complete stores the outcome under
 * the lock, takes the list and runs it outside the lock on the completing thread. continueWith and
 * continueWithTask each add a runnable that completes a new task, so chains form by each task
 * completing the next. Tasks from submit complete on the executor's thread. forResult completes at
 * once, so continuations added to it run immediately on the caller's thread.
 */
package cn.zensaro.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The result of work that completes later: a value or an error. Continuations run on the thread that completes
 * the task.
 */
public class Task<T> {
    /** Runs on the main thread. */
    public static final Executor uiExecutor = new Executor() {
        // The handler is bound to the main looper, so commands run on the main thread whatever
        // thread posts them.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /** Runs on a pool of background threads. */
    public static final ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        // Lets even the core threads exit after 30 idle seconds, so an unused pool holds no
        // threads.
        backgroundExecutor.allowCoreThreadTimeOut(true);
    }

    private final Object lock = new Object();
    private boolean complete;
    private T result;
    private Exception error;
    /**
     * Set to null once the task completes. whenDone checks complete first, so it never adds to a
     * null list.
     */
    private List<Runnable> continuations = new ArrayList<>();

    /** A task already completed with the given value. */
    @SuppressWarnings("unchecked")
    public static <X> Task<X> forResult(Object value) {
        Task<X> task = new Task<>();
        // The cast is unchecked. A value of the wrong type fails only when a caller uses the
        // result.
        task.complete((X) value, null);
        return task;
    }

    /** Runs the callable in the background. */
    public static <X> Task<X> call(Callable<X> callable) {
        return submit(callable, backgroundExecutor);
    }

    /** Runs the callable on the given executor. */
    public static <X> Task<X> submit(final Callable<X> callable, Executor executor) {
        final Task<X> task = new Task<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.complete(callable.call(), null);
                } catch (Exception e) {
                    task.complete(null, e);
                }
            }
        });
        return task;
    }

    public T getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getError() {
        synchronized (lock) {
            return error;
        }
    }

    public <R> Task<R> continueWith(final Continuation<T, R> continuation) {
        final Task<R> next = new Task<>();
        whenDone(new Runnable() {
            @Override
            public void run() {
                try {
                    // The continuation runs whether this task succeeded or failed, so it must
                    // check getError itself. An exception it throws becomes the next task's error.
                    next.complete(continuation.then(Task.this), null);
                } catch (Exception e) {
                    next.complete(null, e);
                }
            }
        });
        return next;
    }

    /** Like continueWith, for a continuation that returns a task: the next task completes with that task. */
    public <R> Task<R> continueWithTask(final Continuation<T, Task<R>> continuation) {
        final Task<R> next = new Task<>();
        whenDone(new Runnable() {
            @Override
            public void run() {
                final Task<R> inner;
                try {
                    inner = continuation.then(Task.this);
                } catch (Exception e) {
                    next.complete(null, e);
                    return;
                }
                // A null inner task completes the next task with a null result and no error.
                if (inner == null) {
                    next.complete(null, null);
                    return;
                }
                // The next task takes the inner task's result and error, on the thread that
                // completes the inner task.
                inner.whenDone(new Runnable() {
                    @Override
                    public void run() {
                        next.complete(inner.getResult(), inner.getError());
                    }
                });
            }
        });
        return next;
    }

    private void whenDone(Runnable runnable) {
        synchronized (lock) {
            // The check and the add happen under one lock, so a concurrent complete cannot miss
            // the runnable. If the task is already complete, the runnable runs at once on the
            // caller's thread.
            if (!complete) {
                continuations.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    private void complete(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            complete = true;
            result = value;
            error = e;
            // The list is taken under the lock, so each runnable waiting at that moment runs
            // exactly once.
            toRun = continuations;
            continuations = null;
        }
        // Runnables run in the order they were added. One that blocks delays the others and the
        // completing thread.
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }
}
