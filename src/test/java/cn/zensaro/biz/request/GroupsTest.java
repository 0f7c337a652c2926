package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;

import com.altero.www.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    static int call(Consumer<ChatSession.Answer> request) {
        ChatSession.Answer answer = new ChatSession.Answer();
        request.accept(answer);
        return answer.await();
    }

    @Test
    public void createsAGroupAndItsRequestsAreAnswered() {
        long me = ChatSession.signInNew();
        long other = ChatSession.rid();
        final long[] gid = {-1};
        RequestDispatcher.createGroup("team", "desc", 0, 0, 200, "", ChatSession.rid(), new CreateGroupCallback() {
            @Override
            public void gotResult(int code, String message, long groupId) {
                gid[0] = code == 0 ? groupId : 0;
            }
        });
        TestBackend.await(() -> gid[0] != -1);
        assertNotEquals(0, gid[0]);
        long g = gid[0];
        List<Long> ids = new ArrayList<>(Arrays.asList(other));

        // info, members, admins and owner, leave or delete, join approvals, flags, no-disturb
        assertEquals(0, call(cb -> RequestDispatcher.updateGroupState(g, 1, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.updateTextFields(g, "a", "b", "c", ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.updateGroupDescription(g, 1, "d", ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.addGroupMembers(g, ids, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.removeGroupMemberList(g, ids, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.addGroupAdmins(g, ids, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.updateGroupOwner(g, other, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.leaveGroup(g, ids, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.approveGroupEvents(
                Collections.singletonList(new GroupApprovalEvent(1, g, other)), ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.setGroupMembersFlag(g, true, ids, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.setGroupFlag(g, 1, true, ChatSession.rid(), cb)));
        assertEquals(0, call(cb -> RequestDispatcher.setNoDisturb(g, "", true, ChatSession.rid(), cb)));

        // the request about a group's message waits under its request id, not under the group id
        Conversation2 conversation = new Conversation2();
        conversation.setTargetId(String.valueOf(g));
        assertEquals(0, call(cb -> RequestDispatcher.sendGroupMessageRequest(ChatSession.rid(), g, conversation,
                new ChatMessage(), cb)));
        assertNotEquals(0, me);
    }
}
