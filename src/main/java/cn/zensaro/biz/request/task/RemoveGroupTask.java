/*
 * Sends GROUP_OWNER with args [groupId, userId]; the callback gets only code and desc.
 */
package cn.zensaro.biz.request.task;

// Asks to hand a group to userId (RequestDispatcher.updateGroupOwner).
public class RemoveGroupTask extends RequestTask {
    public RemoveGroupTask(long groupId, long userId, long rid, long uid) {
        super(GROUP_OWNER, rid, uid, groupId, userId);
    }
}
