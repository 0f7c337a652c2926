/*
 * Sends command 110 with args [groupId, flag]; the callback gets no answer data.
 */
package cn.zensaro.biz.request.task;

// Asks for a group's info.
public class GetGroupInfoTask2 extends RequestTask {
    public GetGroupInfoTask2(long groupId, int flag, long rid, long uid) {
        super(110, rid, uid, groupId, flag);
    }
}
