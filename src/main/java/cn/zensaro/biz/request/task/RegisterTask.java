/*
 * Sends REGISTER with uid 0 and texts [username, password].
 */
package cn.zensaro.biz.request.task;

// Registers a user with the password's hash.
public class RegisterTask extends RequestTask {
    public RegisterTask(String username, String password, long rid) {
        super(REGISTER, rid, 0, username, password);
    }
}
