/*
 * Holds the ids for one request to join a group.
 */
package cn.jpush.im.android.api.event;

/** A user's request to join a group, waiting for approval. */
public class GroupApprovalEvent {
    /**
     * All three ids are final and set only in the constructor.
     */
    private final long eventId;
    private final long groupId;
    private final long fromUserId;

    public GroupApprovalEvent(long eventId, long groupId, long fromUserId) {
        this.eventId = eventId;
        this.groupId = groupId;
        this.fromUserId = fromUserId;
    }

    public long getEventId() {
        return eventId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getFromUserId() {
        return fromUserId;
    }
}
