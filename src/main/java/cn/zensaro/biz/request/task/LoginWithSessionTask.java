/*
 * Sends command 154 with sessionKey as its only text; the default answer handling applies.
 */
package cn.zensaro.biz.request.task;

// Logs in again with the session's key.
public class LoginWithSessionTask extends RequestTask {
    public LoginWithSessionTask(String sessionKey, long rid, long uid) {
        super(154, rid, uid, sessionKey);
    }
}
