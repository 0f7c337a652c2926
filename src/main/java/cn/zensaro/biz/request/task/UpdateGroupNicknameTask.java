/*
 * Sends command 134 with args [groupId, field] and nickname as a text.
 */
package cn.zensaro.biz.request.task;

// Asks to change a nickname in a group.
public class UpdateGroupNicknameTask extends RequestTask {
    public UpdateGroupNicknameTask(long groupId, int field, String nickname, long rid, long uid) {
        super(134, rid, uid, groupId, field, nickname);
    }
}
