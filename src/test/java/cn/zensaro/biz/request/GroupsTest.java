/*
 * Runs group requests against the in-process server and checks the server's member list after each
 * change. call wraps any request that takes an Answer and blocks for its code, and the other
 * request tests reuse it. membersAre refetches members with GetGroupMembersTask and polls
 * GroupCache until they read as "uid:type" joined by commas. That poll reads the cached group, so
 * the test caches an empty GroupInfo2 for the new group first.
 */
package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.usercache.GroupCache;

import com.altero.www.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    /**
     * The lambda receives the Answer to pass as callback, and the wait ends once a code is
     * recorded.
     */
    static int call(Consumer<ChatSession.Answer> request) {
        ChatSession.Answer answer = new ChatSession.Answer();
        request.accept(answer);
        return answer.await();
    }

    /** Fetches the group's members from the chat server, as the SDK does, until they are "uid:type,...". */
    private static void membersAre(long g, String expected) {
        new GetGroupMembersTask(g, false, false).execute();
        // getGroupInfo is read on every poll, so a group missing from the cache would fail here;
        // the fetch runs once, and the string is compared until it matches.
        TestBackend.await(() -> expected.equals(GroupCache.getInstance().getGroupInfo(g).getMembers().stream()
                .map(member -> member.getUid() + ":" + member.getTypeValue()).collect(Collectors.joining(","))));
    }

    @Test
    public void membersAndOwnerChangeOnTheServerAndUnknownGroupsAreRefused() {
        ChatSession.signIn("member" + ChatSession.rid(), "secret");
        long other = IdProvider.getUserId();
        long me = ChatSession.signInNew();
        final long[] gid = {-1};
        RequestDispatcher.createGroup("team", "desc", 0, 0, 200, "", ChatSession.rid(), new CreateGroupCallback() {
            @Override
            public void gotResult(int code, String message, long groupId) {
                // Stores 0 on failure, unlike the -1 that means no answer yet, so the await ends
                // either way and assertNotEquals catches the failure.
                gid[0] = code == 0 ? groupId : 0;
            }
        });
        TestBackend.await(() -> gid[0] != -1);
        assertNotEquals(0, gid[0]);
        long g = gid[0];
        // Caches an empty GroupInfo2 under the new id for membersAre to read from.
        GroupInfo2 group = new GroupInfo2();
        group.setGroupID(g);
        GroupCache.getInstance().updateGroupInfo(g, group);
        List<Long> ids = Collections.singletonList(other);

        assertEquals(0, call(cb -> RequestDispatcher.addGroupMembers(g, ids, ChatSession.rid(), cb)));
        // The creator shows type 1 and an added user type 0; after updateGroupOwner the two values
        // swap.
        membersAre(g, me + ":1," + other + ":0");
        assertEquals(0, call(cb -> RequestDispatcher.removeGroupMemberList(g, ids, ChatSession.rid(), cb)));
        membersAre(g, me + ":1");
        assertEquals(0, call(cb -> RequestDispatcher.addGroupMembers(g, ids, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.updateGroupOwner(g, other, ChatSession.rid(), cb)));
        membersAre(g, me + ":0," + other + ":1");
        assertEquals(0, call(cb -> RequestDispatcher.leaveGroup(g, Collections.singletonList(me), ChatSession.rid(), cb)));
        // After me leaves, only the other user remains, still with type 1.
        membersAre(g, other + ":1");

        // a group, or a member, that the server does not keep
        assertEquals(898003, call(cb -> RequestDispatcher.addGroupMembers(424242, ids, ChatSession.rid(), cb)));
        // A kept group with member uid -5 answers 898002, the code FriendsTest expects for an
        // unknown user.
        assertEquals(898002, call(cb -> RequestDispatcher.addGroupMembers(g, Collections.singletonList(-5L),
                ChatSession.rid(), cb)));

        // the request about a group's message waits under its request id, not under the group id
        Conversation2 conversation = new Conversation2();
        // The target id is the group id, and an empty ChatMessage is enough for the request to
        // answer 0.
        conversation.setTargetId(String.valueOf(g));
        assertEquals(0, call(cb -> RequestDispatcher.sendGroupMessageRequest(ChatSession.rid(), g, conversation,
                new ChatMessage(), cb)));
    }
}
