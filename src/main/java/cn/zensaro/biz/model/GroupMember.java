/*
 * Describes one group member: uid and join timestamp are fixed at construction, while role value,
 * silence flag, nickname and group id are set afterwards. getDisplayName() picks the best name to
 * show, asking the shared user cache when no group nickname is set.
 */
package cn.zensaro.biz.model;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.GroupMemberInfo;

/** A member of a group: uid, join time, type (owner/keeper/member), silence and group nickname. */
public class GroupMember extends GroupMemberInfo {
    private final long uid;
    private final long timestamp;
    private int typeValue;
    private boolean keepSilence;
    private String nickName;
    private long groupId;

    public GroupMember(long uid, long timestamp) {
        this.uid = uid;
        this.timestamp = timestamp;
    }

    public long getUid() {
        return uid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getJoinGroupTime() {
        // The join time is the timestamp passed to the constructor.
        return timestamp;
    }

    /** The group nickname, else the user's own display name, else the uid. */
    @Override
    public String getDisplayName() {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        CachedUser user = cn.zensaro.biz.usercache.UserInfoCache.getInstance().getUser(uid);
        // For a member with an empty nickname and no cached user, uid 42 gives the name "42".
        return user != null ? user.getDisplayName(true) : String.valueOf(uid);
    }

    public int getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public boolean isKeepSilence() {
        return keepSilence;
    }

    public void setKeepSilence(boolean keepSilence) {
        this.keepSilence = keepSilence;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
