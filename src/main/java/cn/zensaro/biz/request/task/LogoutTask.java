/*
 * Sends command 102 with username as its only text.
 */
package cn.zensaro.biz.request.task;

// Logs out (no answer awaited).
public class LogoutTask extends RequestTask {
    public LogoutTask(String username, long rid, long uid) {
        super(102, rid, uid, username);
    }
}
