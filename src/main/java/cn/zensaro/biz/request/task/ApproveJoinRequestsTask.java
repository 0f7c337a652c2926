/*
 * Flattens every approval event into one request.
 */
package cn.zensaro.biz.request.task;

import cn.jpush.im.android.api.event.GroupApprovalEvent;

import java.util.Collection;

// Answers join requests of groups: for each event its id, group and the user who asked.
public class ApproveJoinRequestsTask extends RequestTask {
    public ApproveJoinRequestsTask(Collection<GroupApprovalEvent> events, long uid, long rid) {
        super(155, rid, uid);
        for (GroupApprovalEvent event : events) {
            // Each event appends its id and group id to args and its requester to members, so two
            // events give args e1,g1,e2,g2 and members u1,u2, paired by position.
            request.addArgs(event.getEventId()).addArgs(event.getGroupId()).addMembers(event.getFromUserId());
        }
    }
}
