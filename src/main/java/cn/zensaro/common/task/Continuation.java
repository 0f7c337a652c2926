/*
 * then receives the completed task and may throw. Task turns anything thrown into the next task's
 * error.
 */
package cn.zensaro.common.task;

/** What runs after a task completes; its result becomes the result of the next task. */
public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
