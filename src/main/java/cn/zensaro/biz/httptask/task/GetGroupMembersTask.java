/*
 * Fetches a group's member list. It attaches the list to the cached GroupInfo2, or writes the
 * members through GroupMemberDao when the group is not cached. A static set of group ids marks
 * requests in flight: execute() adds the id and skips the request if the id is already present,
 * and doRequest removes it in finally. A second request for the same group is therefore dropped,
 * not queued, while one is pending.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation.GroupMemberDao;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.model.GroupMember;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.common.util.JsonUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// Fetches a group's members and stores them; a group already being fetched is not fetched twice.
public class GetGroupMembersTask extends AbstractTask {
    /**
     * Guarded by synchronizing on itself. An id stays in the set from execute() until doRequest
     * ends, whether it succeeds, fails or throws.
     */
    private static final Set<Long> fetching = new HashSet<Long>();
    private final long groupId;

    public GetGroupMembersTask(long groupId, boolean refresh, boolean notify) {
        this.groupId = groupId;
    }

    /**
     * Clearing while a fetch is running lets a new fetch of the same group start alongside it; the
     * older fetch's finally then removes the id the new one added.
     */
    public static void clearGidCache() {
        synchronized (fetching) {
            fetching.clear();
        }
    }

    /**
     * Rebuilds from's members into a new insertion-ordered map keyed by uid; a later member with
     * the same uid replaces the earlier one.
     */
    static void keepMembers(GroupInfo2 from, GroupInfo2 to) {
        Map<Long, GroupMember> members = new LinkedHashMap<Long, GroupMember>();
        for (GroupMember member : from.getMembers()) {
            members.put(member.getUid(), member);
        }
        to.setMembers(members);
    }

    @Override
    public void execute() {
        synchronized (fetching) {
            // add returns false when the id is already present, so a duplicate request returns
            // here without being queued.
            if (!fetching.add(groupId)) {
                return;
            }
        }
        super.execute();
    }

    @Override
    protected void doRequest() {
        try {
            String json = get("/v1/groups/" + groupId + "/members");
            MemberEntity[] entities = json == null ? null : JsonUtil.fromJson(json, MemberEntity[].class);
            // A failed fetch changes nothing, and the finally block still releases the id.
            if (entities == null) {
                return;
            }
            Map<Long, GroupMember> members = new LinkedHashMap<Long, GroupMember>();
            for (MemberEntity entity : entities) {
                GroupMember member = new GroupMember(entity.uid, entity.ctime);
                member.setTypeValue(entity.type);
                member.setNickName(entity.nickname);
                member.setGroupId(groupId);
                // The map keeps server order; a uid listed twice keeps its last entry but its
                // first position.
                members.put(entity.uid, member);
            }
            GroupInfo2 group = GroupCache.getInstance().getGroupInfo(groupId);
            // A cached group gets the new map, which replaces all old members, and is written
            // back; otherwise only the DAO is written and GroupCache gains no entry for this
            // group.
            if (group != null) {
                group.setMembers(members);
                GroupCache.getInstance().updateGroupInfo(groupId, group);
            } else {
                GroupMemberDao.addMembers(groupId, members.values());
            }
        } finally {
            synchronized (fetching) {
                fetching.remove(groupId);
            }
        }
    }

    static class MemberEntity {
        long uid;
        int type;
        String nickname;
        long ctime;
    }
}
