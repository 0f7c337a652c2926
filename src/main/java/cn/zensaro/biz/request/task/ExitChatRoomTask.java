/*
 * Sends command 118 with roomId as its only arg.
 */
package cn.zensaro.biz.request.task;

// Asks to leave a chat room.
public class ExitChatRoomTask extends RequestTask {
    public ExitChatRoomTask(long roomId, long rid, long uid) {
        super(118, rid, uid, roomId);
    }
}
