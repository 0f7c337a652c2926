/*
 * Checks chat room conversations. ConversationStore returns a chatroom conversation whose RoomInfo
 * carries the id at once and is then filled from the room list in the HTTP map. A
 * ConversationRefreshEvent with reason CONVERSATION_INFO_UPDATED for that same conversation
 * follows. A second test checks that the owner lookup of a room whose info never arrived answers
 * with a nonzero status.
 */
package cn.zensaro.biz.model;

import static com.altero.www.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.zensaro.biz.ChatServerFeed;
import cn.zensaro.biz.conversation.ConversationStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomConversationTest {
    @Rule
    public ChatServerFeed feed = new ChatServerFeed();

    @Test
    public void targetInfoIsFetchedAndARefreshEventPosted() {
        // The room id travels as the ids query. The array holds one room with its name, owner uid
        // 9 and member count 3.
        feed.http.put("/v1/chatrooms?ids=5001", "[{\"roomID\":5001,\"name\":\"Repairs Q&A\",\"ownerUID\":9,\"totalMemberCount\":3}]");
        Conversation2 room = ConversationStore.getConversation(ConversationType.chatroom, "5001", null);
        RoomInfo info = (RoomInfo) room.getTargetInfo();
        // Only the id is asserted before the event; the name and owner are checked after the
        // refresh.
        assertEquals(5001L, info.getRoomID());

        await(() -> feed.events.first(ConversationRefreshEvent.class) != null);
        ConversationRefreshEvent received = feed.events.first(ConversationRefreshEvent.class);
        assertSame(room, received.getConversation());
        assertEquals(ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED, received.getReason());
        assertEquals("Repairs Q&A", room.getTitle());
        assertEquals(9L, info.getOwnerUID());
        // The RoomInfo is the same instance after the refresh, so the fetched data landed in the
        // object handed out earlier.
        assertSame(info, room.getTargetInfo());
    }

    @Test
    public void ownerLookupAnswersWhenTheRoomInfoIsNotReceived() {
        // -1 stays until an answer comes; room 5002 has no HTTP entry, and any nonzero status
        // passes.
        final int[] code = {-1};
        new RoomInfo(5002).getOwnerInfo(new GetUserInfoCallback(false) {
            @Override
            public void gotResult(int status, String desc, UserInfo userInfo) {
                code[0] = status;
            }
        });
        await(() -> code[0] != -1);
        assertNotEquals(0, code[0]);
    }
}
