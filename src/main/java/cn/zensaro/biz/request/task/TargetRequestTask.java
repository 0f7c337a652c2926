/*
 * Sends command 131 with targetId as its only arg.
 */
package cn.zensaro.biz.request.task;

// A request about one target.
public class TargetRequestTask extends RequestTask {
    public TargetRequestTask(long targetId, long rid, long uid) {
        super(131, rid, uid, targetId);
    }
}
