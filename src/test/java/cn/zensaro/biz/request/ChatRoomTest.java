/*
 * Runs chat room requests against the in-process server. A first sign-in supplies the other user's
 * uid, then a fresh user signs in and creates the room "lobby". That user adds and removes the
 * other user, then tries to add themselves. Every membership call waits for its code through
 * GroupsTest.call.
 */
package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.RoomInfo;

import com.altero.www.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    @Test
    public void createsARoomAndAddsMembers() {
        // This sign-in only obtains a second uid; signInNew then replaces the session, so me is
        // the creator.
        ChatSession.signIn("guest" + ChatSession.rid(), "secret");
        long other = IdProvider.getUserId();
        long me = ChatSession.signInNew();
        final Object[] created = {null};
        RoomInfo room = new RoomInfo(0);
        room.setName("lobby");
        RequestDispatcher.createChatRoom(room, ChatSession.rid(), new RequestCallback<Conversation>() {
            @Override
            public void gotResult(int code, String message, Conversation conversation) {
                // Stores the conversation on success or the Integer code on failure, so the await
                // ends either way and a failure breaks the cast below.
                created[0] = code == 0 ? conversation : code;
            }
        });
        TestBackend.await(() -> created[0] != null);
        assertEquals(ConversationType.chatroom, ((Conversation) created[0]).getType());

        // The room id is parsed from the created conversation's target id.
        long roomId = Long.parseLong(((Conversation2) created[0]).getTargetId());
        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.addChatRoomMembers(Arrays.asList(other), ChatSession.rid(), cb)));
        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.removeChatRoomMembers(roomId, Arrays.asList(other), ChatSession.rid(), cb)));
        // Adding the signed-in user is answered with 871317, the same code FriendsTest expects for
        // requests aimed at oneself.
        assertEquals(871317, GroupsTest.call(cb -> RequestDispatcher.addChatRoomMembers(Arrays.asList(me), ChatSession.rid(), cb)));
    }
}
