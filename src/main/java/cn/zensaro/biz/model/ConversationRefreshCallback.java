/*
 * Finishes the room fetch started by ChatRoomConversation.getTargetInfo. On success, it copies the
 * first returned RoomInfo into the conversation's cached RoomInfo, sets the title from the room
 * name or the target id, and posts a ConversationRefreshEvent on the EventBus. Otherwise it clears
 * the cached info, so the next getTargetInfo call fetches again, and logs a warning.
 */
package cn.zensaro.biz.model;

import cn.zensaro.common.event.EventBus;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;

import java.util.List;

final class ConversationRefreshCallback extends RequestCallback {
    ConversationRefreshCallback(ChatRoomConversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public final void gotResult(int status, String desc, Object data) {
        // The cast comes before the status test, but size() is reached only when status is 0,
        // because && short-circuits.
        List<RoomInfo> roomInfos = (List<RoomInfo>) data;
        if (status == 0 && roomInfos.size() > 0) {
            // Relies on getTargetInfo having stored a RoomInfo in targetInfo before starting the
            // task.
            RoomInfo roomInfo = (RoomInfo) conversation.targetInfo;
            roomInfo.copyFrom(roomInfos.get(0));
            // A room with no name falls back to the target id as the title.
            conversation.title = roomInfo.getName() == null ? conversation.targetId : roomInfo.getName();

            ConversationRefreshEvent event = new ConversationRefreshEvent(conversation, ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED);
            EventBus.getInstance().post(event);
        } else {
            conversation.targetInfo = null;
            Logger.warn(ChatRoomConversation.TAG, strings);
        }
    }

    /**
     * Kept so the result can be written back into this conversation.
     */
    final ChatRoomConversation conversation;

    private static final String strings;

    // 解码字符串
    static {
        // Transforms each char by XOR with one of five constants picked by its index modulo 5, one
        // char per do-while pass, then interns the result.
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
                            key != 0 ? key != 1 ? key != 2 ? key != 3 ? 7
                                    : 85 : 89 : 55 : 104));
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
