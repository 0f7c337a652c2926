/*
 * A single method that running work can poll to learn whether to stop.
 */
package cn.zensaro.common.task;

/** Tells whether running work was cancelled. */
public interface CancelChecker {
    boolean isCancelled();
}
