/*
 * Holds chat-room details that can be refreshed in place from another RoomInfo, and finds the room
 * owner in one or two steps. When ownerUID is still 0, it first fetches the room through
 * GetChatRoomInfoTask, stores the owner id, and lets GetUserInfoTask answer the caller's callback.
 * When the owner is known, it asks UserInfoHelper.getUserInfo directly and forwards the first
 * user, or null.
 */
package cn.zensaro.biz.model;

import cn.zensaro.biz.httptask.task.GetChatRoomInfoTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.Collections;
import java.util.List;

public class RoomInfo extends ChatRoomInfo {
    public RoomInfo(long roomID) {
        // Only the id is set, so ownerUID starts at 0 and the first getOwnerInfo call fetches the
        // room.
        this.roomID = roomID;
    }

    /**
     * Copies every listed field except roomID, so the receiver keeps its own id.
     */
    final void copyFrom(RoomInfo other) {
        this.name = other.name;
        this.appkey = other.appkey;
        this.ownerUID = other.ownerUID;
        this.maxMemberCount = other.maxMemberCount;
        this.desc = other.desc;
        this.totalMemberCount = other.totalMemberCount;
        this.createTime = other.createTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public void getOwnerInfo(final GetUserInfoCallback callback) {
        // A failed init/user check stops here before any request.
        if (!ApiHelper.checkInitAndUser(strings, callback)) {
            return;
        }

        // Zero means the owner is not known yet.
        if (0L == ownerUID) {
            new GetChatRoomInfoTask(Collections.singleton(this.roomID), new RequestCallback() {
                @Override
                public final void gotResult(int status, String desc, Object data) {
                    List roomInfos = (List) data;
                    // A null or empty room list passes the status and desc on with no user.
                    if (null == roomInfos || 0 >= roomInfos.size()) {
                        ApiHelper.postCallback(callback, status, desc);
                        return;
                    }

                    RoomInfo roomInfo = (RoomInfo) roomInfos.get(0);
                    // Stored so later calls skip the room fetch and go straight to the user
                    // lookup.
                    RoomInfo.this.ownerUID = roomInfo.ownerUID;
                    // The caller's callback goes to GetUserInfoTask, which reports the result
                    // itself.
                    new GetUserInfoTask(roomInfo.ownerUID, callback, true, false, false).execute();
                }
            }, false).execute();
            return;
        }

        UserInfoHelper.getUserInfo(ownerUID, new GetUserInfoListCallback() {
            @Override
            public final void gotResult(int status, String desc, List<UserInfo> userInfos) {
                // An empty or null list posts a null user with the original status and desc.
                UserInfo userInfo = userInfos == null || userInfos.isEmpty() ? null : userInfos.get(0);
                ApiHelper.postCallback(callback, status, desc, userInfo);
            }
        });
    }

    private static final String strings;

    // 解码字符串
    static {
        // Transforms each char by XOR with one of five constants chosen by index modulo 5, then
        // interns the result.
        char[] cs = "".toCharArray();
        int length = cs.length;
        int index = 0;
        if (length > index) {
            do {
                int next = index;
                while (true) {
                    char ch = cs[index];
                    int key = next % 5;
                    cs[index] = (char) (ch ^ (
                            key != 0 ? key != 1 ? key != 2 ? key != 3 ? 74
                                    : 64 : 65 : 2 : 22));
                    next++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = next;
            } while (length > index);
        }
        strings = new String(cs).intern();
    }}
