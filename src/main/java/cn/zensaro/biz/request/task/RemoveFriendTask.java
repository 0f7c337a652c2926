/*
 * Sends command 143 with userId as its only arg.
 */
package cn.zensaro.biz.request.task;

// Asks to remove a friend.
public class RemoveFriendTask extends RequestTask {
    public RemoveFriendTask(long userId, long rid, long uid) {
        super(143, rid, uid, userId);
    }
}
