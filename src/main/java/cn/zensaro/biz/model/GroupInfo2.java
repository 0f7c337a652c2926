/*
 * Holds a group's settings as plain fields behind getters and setters, plus a member map guarded
 * by the object's lock. setMembers() replaces the whole map, getMembers() hands out a snapshot
 * copy, and getDisplayTitle() builds a fallback title from that snapshot using each member's
 * display name. getAvatarFile() turns the avatar value into a local file under the configured
 * avatar directory.
 */
package cn.zensaro.biz.model;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.report.EventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A group as the SDK keeps it, with its members. */
public class GroupInfo2 extends GroupInfo {
    private long groupID;
    private String groupName;
    private String groupDescription;
    private int groupLevel;
    private int groupFlag;
    private int maxMemberCount;
    private String avatar;
    private int noDisturb;
    private int groupBlocked;
    private int extraInt;
    private String extraString;
    /**
     * Insertion-ordered, so member lists and the joined title follow the order of the map given to
     * setMembers(); all access goes through the synchronized methods.
     */
    private final Map<Long, GroupMember> members = new LinkedHashMap<>();

    @Override
    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** The title of an unnamed group: the given one, else the members' display names. */
    public String getDisplayTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        List<String> names = new ArrayList<>();
        for (GroupMember member : getMembers()) {
            names.add(member.getDisplayName());
        }
        // With members whose display names are A and B the title is "A,B"; with no members it
        // falls back to the group id, e.g. "1001".
        return names.isEmpty() ? String.valueOf(groupID) : TextUtils.join(",", names);
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** The downloaded avatar, named as the last segment of the avatar's media path. */
    public File getAvatarFile() {
        String path = EventReporter.getFilePath(BizConfig.avatarDir, StringHelper.getLastSegment(avatar));
        // Returns null when no path is found for the avatar, so callers must check before using
        // the file.
        return path == null ? null : new File(path);
    }

    @Override
    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public int isGroupBlocked() {
        return groupBlocked;
    }

    public void setGroupBlocked(int groupBlocked) {
        this.groupBlocked = groupBlocked;
    }

    public void setExtraInt(int extraInt) {
        this.extraInt = extraInt;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

    public synchronized List<GroupMember> getMembers() {
        // A copy taken under the lock, so callers can iterate it while another thread calls
        // setMembers().
        return new ArrayList<>(members.values());
    }

    public synchronized void setMembers(Map<Long, GroupMember> newMembers) {
        // Clearing first makes this a full replace, not a merge; a null map leaves the group with
        // no members.
        members.clear();
        if (newMembers != null) {
            members.putAll(newMembers);
        }
    }

    public synchronized GroupMember getMemberInfo(long uid) {
        return members.get(uid);
    }
}
