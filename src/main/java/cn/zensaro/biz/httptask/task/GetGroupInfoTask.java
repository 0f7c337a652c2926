/*
 * Fetches one group, builds a GroupInfo2 from the JSON fields and carries over the member map of
 * the cached copy if there is one. It then writes the result to GroupCache and posts it to the
 * callback when one is given. GroupEntity has no members, so saving without the carry-over would
 * leave the stored group with no members.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.common.util.JsonUtil;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;

// Fetches a group's info, stores it (keeping the members already known) and answers the callback.
public class GetGroupInfoTask extends AbstractTask {
    private final long groupId;
    private final GetGroupInfoCallback callback;

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean refresh) {
        this.groupId = groupId;
        this.callback = callback;
    }

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean refresh, boolean notify) {
        this(groupId, callback, refresh);
    }

    @Override
    protected void doRequest() {
        String json = get("/v1/groups/" + groupId);
        GroupEntity entity = json == null ? null : JsonUtil.fromJson(json, GroupEntity.class);
        // callback may be null; a failure is then reported to no one.
        if (entity == null) {
            if (callback != null) {
                ApiHelper.postCallback(callback, 871105, "group info not received");
            }
            return;
        }
        GroupInfo2 group = new GroupInfo2();
        group.setGroupID(groupId);
        group.setGroupName(entity.name);
        group.setGroupDescription(entity.desc);
        group.setGroupLevel(entity.level);
        group.setGroupFlag(entity.flag);
        group.setMaxMemberCount(entity.max_member_count);
        group.setAvatar(entity.avatar);
        // Read before the update so that the old members can be moved into the new object;
        // swapping these steps would lose them.
        GroupInfo2 known = GroupCache.getInstance().getGroupInfo(groupId);
        if (known != null) {
            // Copies the members into a new map keyed by uid; the GroupMember objects themselves
            // are shared by both groups.
            GetGroupMembersTask.keepMembers(known, group);
        }
        GroupCache.getInstance().updateGroupInfo(groupId, group);
        if (callback != null) {
            ApiHelper.postCallback(callback, 0, "", group);
        }
    }

    /**
     * Gson fills these by field name, so max_member_count must match the JSON key; absent numbers
     * stay 0 and absent strings stay null.
     */
    static class GroupEntity {
        String name;
        String desc;
        int level;
        int flag;
        int max_member_count;
        String avatar;
    }
}
