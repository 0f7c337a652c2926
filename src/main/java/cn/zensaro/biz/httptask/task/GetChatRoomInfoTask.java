/*
 * Requests info for a set of chat rooms in one GET, with the ids joined by commas in the query.
 * The parsed list or an error is then posted to the callback.
 */
package cn.zensaro.biz.httptask.task;

import android.text.TextUtils;

import cn.zensaro.biz.model.RoomInfo;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.common.util.JsonUtil;
import cn.jpush.im.android.api.callback.RequestCallback;

import java.util.Arrays;
import java.util.Set;

// Fetches the info of chat rooms and answers the callback with the list of RoomInfo.
public class GetChatRoomInfoTask extends AbstractTask {
    private final Set<Long> roomIds;
    private final RequestCallback callback;

    public GetChatRoomInfoTask(Set<Long> roomIds, RequestCallback callback, boolean refresh) {
        this.roomIds = roomIds;
        this.callback = callback;
    }

    @Override
    protected void doRequest() {
        // The set's iteration order sets the order of ids, e.g. {3, 7} may give ?ids=3,7; an empty
        // set gives "ids=" with nothing after it.
        String json = get("/v1/chatrooms?ids=" + TextUtils.join(",", roomIds));
        RoomInfo[] rooms = json == null ? null : JsonUtil.fromJson(json, RoomInfo[].class);
        // A failed request and a body that parses to null reach the same error callback.
        if (rooms == null) {
            ApiHelper.postCallback(callback, 871105, "chat room info not received");
            return;
        }
        ApiHelper.postCallback(callback, 0, "", Arrays.asList(rooms));
    }
}
