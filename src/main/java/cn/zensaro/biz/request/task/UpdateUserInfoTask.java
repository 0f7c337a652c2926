/*
 * Sends command 112 with no args, members, texts or data.
 */
package cn.zensaro.biz.request.task;

// Asks to update the user's info.
public class UpdateUserInfoTask extends RequestTask {
    public UpdateUserInfoTask(long rid, long uid) {
        super(112, rid, uid);
    }
}
