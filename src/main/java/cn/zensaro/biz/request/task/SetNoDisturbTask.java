/*
 * Sends command 149 with args [targetId, kind, noDisturb as 1 or 0].
 */
package cn.zensaro.biz.request.task;

// Asks to set a target's no-disturb flag.
public class SetNoDisturbTask extends RequestTask {
    public SetNoDisturbTask(long targetId, int kind, boolean noDisturb, long rid, long uid) {
        super(149, rid, uid, targetId, kind, noDisturb);
    }
}
