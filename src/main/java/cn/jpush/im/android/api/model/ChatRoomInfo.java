/*
 * Base for a chat room: its ids, name and counts, with the owner's profile fetched asynchronously.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;

/** A chat room. */
public abstract class ChatRoomInfo {
    protected long roomID;
    protected String name;
    protected String appkey;
    protected long ownerUID;
    protected int maxMemberCount;
    protected String desc;
    protected int totalMemberCount;
    protected long createTime;

    public long getRoomID() {
        return roomID;
    }

    public String getName() {
        return name;
    }

    public long getOwnerUID() {
        return ownerUID;
    }

    /**
     * Delivers the owner's profile through the callback.
     */
    public abstract void getOwnerInfo(GetUserInfoCallback callback);
}
