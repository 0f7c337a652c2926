/*
 * Builds the request with the given user id as its only argument.
 */
package cn.zensaro.biz.request.task;

// Asks to accept a friend invitation.
public class AcceptFriendInvitationTask extends RequestTask {
    public AcceptFriendInvitationTask(long userId, long rid, long uid) {
        super(141, rid, uid, userId);
    }
}
