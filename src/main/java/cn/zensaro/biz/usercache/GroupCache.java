/*
 * Keeps one GroupInfo2 per group id, loaded with its members from GroupDao and GroupMemberDao on
 * first use. Writes go to the DAOs first, and then either update the cached group in place or drop
 * it so that the next getGroupInfo reloads it. Every public method holds the instance's lock,
 * including its DAO calls.
 */
package cn.zensaro.biz.usercache;

import android.content.ContentValues;

import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.zensaro.biz.conversation.GroupDao;
import cn.zensaro.biz.conversation.GroupMemberDao;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.model.GroupMember;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The groups and their members in memory, in front of GroupDao and GroupMemberDao. */
public final class GroupCache {
    private static GroupCache instance;

    /**
     * A group the DAO does not have is never cached, so every lookup for it queries again.
     */
    private final Map<Long, GroupInfo2> groups = new HashMap<>();

    private GroupCache() {
    }

    public static synchronized GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    /** The group from memory or the database (with its members), or null. */
    public synchronized GroupInfo2 getGroupInfo(long groupId) {
        GroupInfo2 group = groups.get(groupId);
        if (group == null) {
            group = GroupDao.getGroup(groupId);
            if (group != null) {
                group.setMembers(GroupMemberDao.getMembers(groupId));
                groups.put(groupId, group);
            }
        }
        return group;
    }

    /** Stores the group (with its members); null forgets it. */
    public synchronized void updateGroupInfo(long groupId, GroupInfo2 group) {
        if (group == null) {
            // Forgets only the cached copy; the database row stays.
            groups.remove(groupId);
            return;
        }
        GroupDao.saveGroup(group, true, true);
        List<GroupMember> members = group.getMembers();
        // An empty member list writes no members and leaves any that are already stored.
        if (!members.isEmpty()) {
            GroupMemberDao.addMembers(groupId, members);
        }
        groups.put(groupId, group);
    }

    /** Changes the group's columns; the group is read again on next use. */
    public synchronized void updateGroup(long groupId, ContentValues values) {
        GroupDao.updateGroup(groupId, values);
        // Dropped rather than patched, so the next read reflects the columns as stored.
        groups.remove(groupId);
    }

    /** Drops the group's members. */
    public synchronized void clearGroup(long groupId) {
        GroupMemberDao.deleteAll(groupId);
        GroupInfo2 group = groups.get(groupId);
        if (group != null) {
            // The cached group stays with its members cleared, so it is not reloaded with members
            // from the database.
            group.setMembers(null);
        }
    }

    public synchronized void removeMembers(long groupId, Collection<Long> uids) {
        GroupMemberDao.removeMembers(groupId, uids);
        GroupInfo2 group = groups.get(groupId);
        if (group != null) {
            // membersOf copies the members into a map keyed by uid, in the group's order; uids
            // that are not in the group are ignored.
            Map<Long, GroupMember> members = membersOf(group);
            members.keySet().removeAll(uids);
            group.setMembers(members);
        }
    }

    /** Gives the members the type (GroupMemberInfo.Type value). */
    public synchronized void updateMemberType(long groupId, List<Long> uids, int typeValue) {
        GroupInfo2 group = groups.get(groupId);
        // The cached path edits the same GroupMember objects the group holds, so the change shows
        // in the cache at once. All members, not only those in uids, are written back.
        Map<Long, GroupMember> members = group != null ? membersOf(group) : GroupMemberDao.getMembers(groupId);
        if (members == null) {
            return;
        }
        for (Long uid : uids) {
            GroupMember member = members.get(uid);
            if (member != null) {
                member.setTypeValue(typeValue);
            }
        }
        GroupMemberDao.addMembers(groupId, members.values());
    }

    /** Makes newOwner the owner; the old owner becomes a member. */
    public synchronized void updateOwner(long groupId, long newOwner) {
        // For example, moving the owner from 7 to 9 with the group cached: 7 is found and demoted,
        // 9 is promoted, and the DAO gets transferOwner(7, 9). If the group is not cached, only
        // the DAO's owner is used. If 9 is not a cached member, the cached group is left with no
        // owner.
        long oldOwner = GroupMemberDao.getOwnerUid(groupId);
        GroupInfo2 group = groups.get(groupId);
        if (group != null) {
            for (GroupMember member : group.getMembers()) {
                if (member.getTypeValue() == GroupMemberInfo.Type.group_owner.getValue()) {
                    oldOwner = member.getUid();
                    member.setTypeValue(GroupMemberInfo.Type.group_member.getValue());
                }
            }
            GroupMember owner = group.getMemberInfo(newOwner);
            if (owner != null) {
                owner.setTypeValue(GroupMemberInfo.Type.group_owner.getValue());
            }
        }
        GroupMemberDao.transferOwner(groupId, oldOwner, newOwner);
    }

    private static Map<Long, GroupMember> membersOf(GroupInfo2 group) {
        Map<Long, GroupMember> members = new LinkedHashMap<>();
        for (GroupMember member : group.getMembers()) {
            members.put(member.getUid(), member);
        }
        return members;
    }

    public synchronized void clear() {
        groups.clear();
    }
}
