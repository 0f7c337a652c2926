/*
 * Builds a CREATE_GROUP request from the group's fields and passes the answer's id to the
 * callback, next to code and desc.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.util.ApiHelper;

// Asks to create a group; the callback gets the new group's id.
public class CreateGroupWithParamsTask extends RequestTask {
    public CreateGroupWithParamsTask(String name, String desc, Integer type, int maxMembers, int flag, String extra,
            long rid, long uid) {
        // Args are [type, maxMembers, flag], with a null type sent as 0. Texts are [name, desc,
        // extra], with a null one sent as an empty text.
        super(CREATE_GROUP, rid, uid, name, desc, type == null ? 0 : type, maxMembers, flag, extra);
    }

    @Override
    protected void onAnswer(int code, RequestProtos.Answer answer) {
        ApiHelper.postCallback(callback, code, answer.getDesc(), answer.getId());
    }
}
