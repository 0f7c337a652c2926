/*
 * Swaps its uid and rid arguments back and otherwise behaves exactly like UserInfoTask.
 */
package cn.zensaro.biz.request.task;

// Asks for a user's info (the user id comes before the request id here).
public class GetUserInfoTask2 extends UserInfoTask {
    public GetUserInfoTask2(long userId, long uid, long rid) {
        super(userId, rid, uid);
    }
}
