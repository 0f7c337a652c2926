/*
 * Builds the request from the room id and user list; the constructor takes rid before uid.
 */
package cn.zensaro.biz.request.task;

import java.util.List;

// Asks to add users to a chat room.
public class AddChatRoomTask extends RequestTask {
    public AddChatRoomTask(long roomId, List<Long> userIds, long rid, long uid) {
        super(153, rid, uid, roomId, userIds);
    }
}
