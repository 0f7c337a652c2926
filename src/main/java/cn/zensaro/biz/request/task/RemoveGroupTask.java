package cn.zensaro.biz.request.task;

// Asks to remove a group (or hand it to userId).
public class RemoveGroupTask extends RequestTask {
    public RemoveGroupTask(long groupId, long userId, long rid, long uid) {
        super(126, rid, uid, groupId, userId);
    }
}
