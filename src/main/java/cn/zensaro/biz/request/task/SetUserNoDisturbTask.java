/*
 * Sends command 139 with args [targetId, noDisturb as 1 or 0] and appKey as a text.
 */
package cn.zensaro.biz.request.task;

// Asks to set a user's no-disturb flag.
public class SetUserNoDisturbTask extends RequestTask {
    public SetUserNoDisturbTask(long targetId, String appKey, boolean noDisturb, long rid, long uid) {
        super(139, rid, uid, targetId, appKey, noDisturb);
    }
}
