/*
 * Exercises friend and profile requests with two users on the in-process server. A first sign-in
 * supplies the friend's uid, then a second user invites, accepts, notes, blacklists and removes
 * that friend, each answered 0. The same kinds of request aimed at one's own uid answer 871317. A
 * nickname change is then read back through getUserInfo, and an unknown uid gives 898002 with no
 * data.
 */
package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;

import cn.jpush.im.android.api.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    @Test
    public void friendsNotesNicknameAndBlacklist() {
        ChatSession.signIn("friend" + ChatSession.rid(), "secret");
        long friend = cn.zensaro.biz.IdProvider.getUserId();
        // signInNew replaces the session, so every request below is made as me.
        long me = ChatSession.signInNew();

        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.sendFriendInvitation(friend, ChatSession.rid(), cb)));
        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.acceptFriendRequest(friend, ChatSession.rid(), cb)));
        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.updateFriendNote(friend, 1, "note", ChatSession.rid(), cb)));
        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.addBlacklistMembers(Collections.singletonList(friend), ChatSession.rid(), cb)));
        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.removeFriend(friend, ChatSession.rid(), cb)));

        // nobody befriends, blacklists or deletes himself
        assertEquals(871317, GroupsTest.call(cb -> RequestDispatcher.sendFriendInvitation(me, ChatSession.rid(), cb)));
        assertEquals(871317, GroupsTest.call(cb -> RequestDispatcher.acceptFriendRequest(me, ChatSession.rid(), cb)));
        assertEquals(871317, GroupsTest.call(cb -> RequestDispatcher.addBlacklistMembers(Collections.singletonList(me), ChatSession.rid(), cb)));
        assertEquals(871317, GroupsTest.call(cb -> RequestDispatcher.deleteGroup(me, ChatSession.rid(), cb)));

        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.changeNickname(me, "Ally", ChatSession.rid(), cb)));
        // Answer is used directly instead of GroupsTest.call because the UserInfo in data is
        // needed as well as the code.
        ChatSession.Answer info = new ChatSession.Answer();
        RequestDispatcher.getUserInfo(me, ChatSession.rid(), info);
        assertEquals(0, info.await());
        assertEquals("Ally", ((UserInfo) info.data).getNickname());
    }

    @Test
    public void userInfoOfAnUnknownUserIsAnError() {
        ChatSession.signInNew();
        ChatSession.Answer info = new ChatSession.Answer();
        // A negative uid that no sign-in produced.
        RequestDispatcher.getUserInfo(-5, ChatSession.rid(), info);
        assertEquals(898002, info.await());
        assertEquals(null, info.data);
    }
}
