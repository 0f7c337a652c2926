/*
 * Builds a password change request with no arguments.
 */
package cn.zensaro.biz.request.task;

// Asks to change the user's password.
public class ChangePasswordTask extends RequestTask {
    public ChangePasswordTask(long rid, long uid) {
        super(111, rid, uid);
    }
}
