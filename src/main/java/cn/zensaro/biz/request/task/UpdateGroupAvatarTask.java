/*
 * Sends command 117 with groupId as an arg and first and second as texts.
 */
package cn.zensaro.biz.request.task;

// Asks to change a group's avatar.
public class UpdateGroupAvatarTask extends RequestTask {
    public UpdateGroupAvatarTask(long groupId, String first, String second, long rid, long uid) {
        super(117, rid, uid, groupId, first, second);
    }
}
