/*
 * Answers user lookups from UserInfoCache first and sends one server task for each user not
 * cached. When every task has answered, all infos go back together through one callback. The
 * name-list overload wraps the info-list one and maps each info to a display name. Smaller helpers
 * look up user ids, app keys and group infos.
 */
package cn.zensaro.biz.util;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.common.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Users' infos: from the cache, else fetched from the server. */
public final class UserInfoHelper {
    private static final String TAG = "UserInfoHelper";

    /** Answers the display names of the users asked for. */
    public abstract static class UserInfoCallback {
        /**
         * The no-argument constructor sets this to true. It is passed to the inner list callback,
         * so the thread choice carries through.
         */
        private final boolean runInUIThread;

        public UserInfoCallback() {
            this(true);
        }

        public UserInfoCallback(boolean runInUIThread) {
            this.runInUIThread = runInUIThread;
        }

        public boolean isRunInUIThread() {
            return runInUIThread;
        }

        /**
         * The names come in the same order as the infos they came from. On failure the list is
         * empty, not null.
         */
        public abstract void gotResult(int responseCode, String responseMessage, List<String> names);
    }

    private UserInfoHelper() {
    }

    /** Nothing is kept here between sessions. */
    public static void clear() {
    }

    /** The id of the user with this name and app key, 0 if unknown. */
    public static long getUserId(String userName, String appKey) {
        return UserInfoCache.lookupUserId(userName, appKey);
    }

    /** The app key of the user, or this app's. */
    public static String getAppKey(long userId) {
        CachedUser user = UserInfoCache.getInstance().getUser(userId);
        // Falls back to this app's key when the user isn't cached, or when the cached user has no
        // app key.
        return user != null && user.getAppKey() != null ? user.getAppKey() : JCoreInterface.getAppKey();
    }

    public static void notifyUserChanged(String userName, String appKey, long userId) {
        Logger.debug(TAG, "user changed: " + userName + " " + appKey + " " + userId);
    }

    /** The user's info in a one-item list. */
    public static void getUserInfo(long userId, GetUserInfoListCallback callback) {
        fetchUserInfos(Collections.singleton(userId), callback);
    }

    /** The infos of the users (cached ones at once, the others from the server), in one answer. */
    public static void fetchUserInfos(Collection<Long> userIds, final GetUserInfoListCallback callback) {
        // Cached users go into infos at once, in input order. Fetched users are appended in the
        // order their answers arrive.
        final List<UserInfo> infos = new ArrayList<>();
        final List<Long> missing = new ArrayList<>();
        for (Long userId : userIds) {
            CachedUser user = UserInfoCache.getInstance().getUser(userId);
            if (user != null) {
                infos.add(user);
            } else {
                missing.add(userId);
            }
        }
        // Everything is cached, or no ids were given, so the answer goes out at once with code 0
        // and no server call.
        if (missing.isEmpty()) {
            ApiHelper.postCallback(callback, 0, "", infos);
            return;
        }
        // These are one-element arrays so the anonymous callbacks can change them. Every callback
        // touches them only while holding infos. The count starts at the number of ids that must
        // be fetched.
        final int[] pending = {missing.size()};
        final int[] lastError = {0};
        final String[] lastMessage = {""};
        for (Long userId : missing) {
            new GetUserInfoTask(userId, new GetUserInfoCallback(false) {
                @Override
                public void gotResult(int responseCode, String responseMessage, UserInfo info) {
                    synchronized (infos) {
                        if (responseCode == 0 && info != null) {
                            infos.add(info);
                        } else {
                            lastError[0] = responseCode;
                            lastMessage[0] = responseMessage;
                        }
                        // Only the last answer to arrive posts the result. Example: 1 cached user
                        // and 3 fetched, with 2 succeeding and 1 failing, gives code 0 and 3
                        // infos, and the failure is dropped. The last error code and message are
                        // reported only when the list ends up empty.
                        if (--pending[0] == 0) {
                            ApiHelper.postCallback(callback, infos.isEmpty() ? lastError[0] : 0,
                                    infos.isEmpty() ? lastMessage[0] : "", infos);
                        }
                    }
                }
            }, true, false, false).execute();
        }
    }

    /** The display names of the users. */
    public static void fetchUserInfos(Collection<Long> userIds, final UserInfoCallback callback) {
        fetchUserInfos(userIds, new GetUserInfoListCallback(callback.isRunInUIThread()) {
            @Override
            public void gotResult(int responseCode, String responseMessage, List<UserInfo> infos) {
                List<String> names = new ArrayList<>();
                // A null list is turned into an empty name list, so callback always gets a
                // non-null list.
                if (infos != null) {
                    for (UserInfo info : infos) {
                        // Cached users give their display name. Infos straight from the server
                        // fall back to the user name.
                        names.add(info instanceof CachedUser ? ((CachedUser) info).getDisplayName(true)
                                : info.getUserName());
                    }
                }
                callback.gotResult(responseCode, responseMessage, names);
            }
        });
    }

    public static void requestUserInfo(long userId, UserInfoCallback callback) {
        fetchUserInfos(Collections.singleton(userId), callback);
    }

    /** The group's info from the server. */
    public static void fetchGroupInfo(long groupId, GetGroupInfoCallback callback) {
        new GetGroupInfoTask(groupId, callback, false, false).execute();
    }
}
