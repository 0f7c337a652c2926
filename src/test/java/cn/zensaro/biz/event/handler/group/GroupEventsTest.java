/*
 * Feeds group event records through ChatServerFeed as message type 40 and checks two effects: the
 * cached GroupInfo2 changes, and a MessageEvent with the matching notification type is posted for
 * each event. Before each test, five users are put in the feed's HTTP map, and group 10 is cached
 * with those five as members and uid 2 as owner. Every event comes from uid 2. Info for a group
 * that is not cached is also answered from the HTTP map.
 */
package cn.zensaro.biz.event.handler.group;

import static com.altero.www.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.ByteString;

import cn.zensaro.biz.ChatServerFeed;
import cn.zensaro.biz.model.EventContent;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.model.GroupMember;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.usercache.GroupCache;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Job: each group event the server sends (type 40) updates the group and posts its event message.
@RunWith(RobolectricTestRunner.class)
public class GroupEventsTest {
    @Rule
    public ChatServerFeed feed = new ChatServerFeed();

    @Before
    public void knownGroupAndUsers() {
        // Puts a user JSON for uids 1 to 5 under their /v1/users path, which covers every uid the
        // events below name.
        for (long uid = 1; uid <= 5; uid++) {
            feed.http.put("/v1/users/" + uid, "{\"uid\":" + uid + ",\"username\":\"u" + uid + "\",\"appkey\":\"key\"}");
        }
        GroupInfo2 group = new GroupInfo2();
        group.setGroupID(10);
        group.setGroupName("Team");
        // A LinkedHashMap keeps the members in insertion order, uid 1 to 5.
        Map<Long, GroupMember> members = new LinkedHashMap<>();
        for (long uid = 1; uid <= 5; uid++) {
            GroupMember member = new GroupMember(uid, 0);
            // Only uid 2, the sender of every event, starts as owner and all others as plain
            // members, so type changes show in the assertions.
            member.setTypeValue((uid == 2 ? GroupMemberInfo.Type.group_owner : GroupMemberInfo.Type.group_member).getValue());
            members.put(uid, member);
        }
        group.setMembers(members);
        GroupCache.getInstance().updateGroupInfo(10, group);
    }

    /**
     * The msgId also sets the create time to 1000 + msgId. The other arguments fill event type,
     * group id, action type, content and member uids in turn.
     */
    private static MessageProtos.PendingRecord event(long msgId, int type, long group, int action, String data, Long... members) {
        return MessageProtos.PendingRecord.newBuilder().setMsgId(msgId).setEventType(type).setFromUid(2)
                .setGroupId(group).addAllMemberUids(Arrays.asList(members)).setActionType(action)
                .setContent(ByteString.copyFromUtf8(data)).setCtime(1000 + msgId).build();
    }

    /**
     * Collects the notification types of posted MessageEvents in posting order and skips other
     * posted events; the cast expects EventContent in each such message.
     */
    private List<EventNotificationType> postedTypes() {
        List<EventNotificationType> types = new ArrayList<>();
        for (Object event : feed.events.posted) {
            if (event instanceof MessageEvent) {
                types.add(((EventContent) ((MessageEvent) event).getMessage().getContent()).getEventNotificationType());
            }
        }
        return types;
    }

    @Test
    public void memberEventsUpdateTheGroupAndPostEventMessages() {
        // Four events on group 10: type 82 naming uid 3, type 11 naming uid 4, type 80 with action
        // 1 naming uid 1, and type 9 naming uid 5. The second test shows that type 9 gives
        // group_member_exit.
        feed.serverSends(40, MessageProtos.PendingList.newBuilder()
                .addRecords(event(1, 82, 10, 0, "", 3L))
                .addRecords(event(2, 11, 10, 0, "", 4L))
                .addRecords(event(3, 80, 10, 1, "", 1L))
                .addRecords(event(4, 9, 10, 0, "", 5L)).build());

        await(() -> postedTypes().size() == 4);
        // A distinct count of 4 means four different types were posted, not one type four times.
        assertEquals(4, postedTypes().stream().distinct().count());
        // Both lists are sorted before the comparison, so posting order is not checked.
        assertEquals(Arrays.asList(EventNotificationType.group_owner_changed, EventNotificationType.group_member_removed,
                EventNotificationType.group_keeper_added, EventNotificationType.group_member_exit).stream().sorted().toList(),
                postedTypes().stream().sorted().toList());
        GroupInfo2 group = GroupCache.getInstance().getGroupInfo(10);
        // The type 82 event made uid 3 owner and the type 80 event made uid 1 keeper. Uids 4 and
        // 5, removed and exited, are gone from the member map.
        assertEquals(GroupMemberInfo.Type.group_owner.getValue(), group.getMemberInfo(3).getTypeValue());
        assertEquals(GroupMemberInfo.Type.group_keeper.getValue(), group.getMemberInfo(1).getTypeValue());
        assertNull(group.getMemberInfo(4));
        assertNull(group.getMemberInfo(5));
    }

    @Test
    public void leavingAGroupWithoutConversationStillPostsTheExitMessage() {
        // Group 11 is neither cached nor in the HTTP map, yet the exit message is still posted.
        feed.serverSends(40, MessageProtos.PendingList.newBuilder().addRecords(event(5, 9, 11, 0, "", 1L)).build());

        await(() -> postedTypes().size() == 1);
        assertEquals(EventNotificationType.group_member_exit, postedTypes().get(0));
    }

    @Test
    public void infoUpdateAndOtherEventsFetchTheGroupAgain() {
        // Group 12 exists only in the HTTP map, so its cached info can only come from a fetch.
        feed.http.put("/v1/groups/12", "{\"name\":\"Renamed\",\"max_member_count\":200}");
        // Event type 12 on group 10 carries an update entity of type 0 with an empty result. Event
        // type 1 on group 12 triggers the fetch, and only one message is expected from the pair.
        feed.serverSends(40, MessageProtos.PendingList.newBuilder()
                .addRecords(event(6, 12, 10, 0, "{\"type\":0,\"result\":\"\"}"))
                .addRecords(event(7, 1, 12, 0, "")).build());

        // Waits for both the post and the fetch, since they finish independently.
        await(() -> postedTypes().size() == 1 && GroupCache.getInstance().getGroupInfo(12) != null);
        assertEquals(EventNotificationType.group_info_updated, postedTypes().get(0));
        assertEquals("Renamed", GroupCache.getInstance().getGroupInfo(12).getGroupName());
        assertEquals(200, GroupCache.getInstance().getGroupInfo(12).getMaxMemberCount());
    }
}
