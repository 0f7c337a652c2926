/*
 * Base type for group announcements.
 */
package cn.jpush.im.android.api.model;

/** An announcement posted in a group; pinned ones have a top time. */
public abstract class GroupAnnouncement {
    public abstract long getTopTime();

    public abstract long getCtime();
}
