/*
 * Sends command 123 with targetId as its only arg.
 */
package cn.zensaro.biz.request.task;

// Asks for the blacklist.
public class GetBlacklistTask extends RequestTask {
    public GetBlacklistTask(long targetId, long rid, long uid) {
        super(123, rid, uid, targetId);
    }
}
