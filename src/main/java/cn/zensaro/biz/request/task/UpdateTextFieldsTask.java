/*
 * Sends command 129 with targetId as an arg and first, second and third as texts.
 */
package cn.zensaro.biz.request.task;

// Asks to update a target's text fields.
public class UpdateTextFieldsTask extends RequestTask {
    public UpdateTextFieldsTask(long targetId, String first, String second, String third, long rid, long uid) {
        super(129, rid, uid, targetId, first, second, third);
    }
}
