/*
 * Carries one chat room admin, blacklist or silence change, with its operator, the affected ids
 * and the room.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

/** A chat room admin, blacklist or silence change. */
public class ChatRoomNotificationEvent {
    public enum Type {
        add_chatroom_admin, del_chatroom_admin, add_chatroom_blacklist, del_chatroom_blacklist,
        add_chatroom_silence, del_chatroom_silence
    }

    private final long eventId;
    private final Type type;
    private final long operator;
    /**
     * The list of affected ids is kept as given; it is not copied.
     */
    private final List<Long> targets;
    private final long roomId;
    private final long createTime;

    public ChatRoomNotificationEvent(long eventId, Type type, long operator, List<Long> targets, long roomId,
            long createTime) {
        this.eventId = eventId;
        this.type = type;
        this.operator = operator;
        this.targets = targets;
        this.roomId = roomId;
        this.createTime = createTime;
    }

    public Type getType() {
        return type;
    }

    public List<Long> getTargets() {
        return targets;
    }
}
