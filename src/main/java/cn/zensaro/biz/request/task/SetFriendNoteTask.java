/*
 * Sends command 144 with userId as its only arg.
 */
package cn.zensaro.biz.request.task;

// Asks to set a friend's note.
public class SetFriendNoteTask extends RequestTask {
    public SetFriendNoteTask(long userId, long rid, long uid) {
        super(144, rid, uid, userId);
    }
}
