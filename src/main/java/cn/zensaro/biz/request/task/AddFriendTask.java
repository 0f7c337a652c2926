/*
 * Builds the request with the user id as its only argument.
 */
package cn.zensaro.biz.request.task;

// Asks to add a friend.
public class AddFriendTask extends RequestTask {
    public AddFriendTask(long userId, long rid, long uid) {
        super(140, rid, uid, userId);
    }
}
