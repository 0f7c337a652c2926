/*
 * resetFlag has an empty body; calling it changes no state, in any order of calls.
 */
package cn.zensaro.biz.httptask.task;

// The token of the current session. Nothing in this SDK fetches it, so resetFlag() (on log-in and log-out) has no
// fetched token to let go.
public class GetTokenTask {
    public static void resetFlag() {
    }
}
