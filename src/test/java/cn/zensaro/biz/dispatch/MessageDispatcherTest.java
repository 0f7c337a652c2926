/*
 * Feeds raw server messages through ChatServerFeed and checks what comes out. A chat message posts
 * a MessageEvent, becomes its conversation's latest message and causes a lookup of its sender, and
 * a repeat of it is delivered once. Chat-room messages, chat-room notifications and commands each
 * post their own event type. Results are awaited because events arrive asynchronously.
 */
package cn.zensaro.biz.dispatch;

import static com.altero.www.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.protobuf.ByteString;

import cn.zensaro.biz.ChatServerFeed;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.protocol.proto.ChatRoomProtos;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.ChatRoomNotificationEvent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.MessageEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

// Jobs: a chat message reaches the app; chat-room messages, chat-room notifications and commands become events.
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
    @Rule
    public ChatServerFeed feed = new ChatServerFeed();

    /**
     * JUnit runs the rule's before() first, so the SDK is already set up when the notifier queue
     * starts.
     */
    @Before
    public void startQueue() {
        MessageNotifier.getInstance().startQueue();
    }

    /**
     * Builds the JSON by concatenation without escaping, so text and ids must not contain quotes
     * or backslashes; the sender is always bob with app key "key".
     */
    private static ByteString chatJson(String targetType, String targetId, String text, long time) {
        return ByteString.copyFromUtf8("{\"target_type\":\"" + targetType + "\",\"target_id\":\"" + targetId
                + "\",\"from_id\":\"bob\",\"from_appkey\":\"key\",\"msg_type\":\"text\",\"msg_body\":{\"contentType\":\"text\",\"text\":\""
                + text + "\"},\"create_time\":" + time + "}");
    }

    @Test
    public void chatMessageBecomesMessageEventAndLatestMessage() {
        // The sender's user lookup must be answered here, or the rule returns 404 for it.
        feed.http.put("/v1/users?username=bob&appkey=key", "{\"uid\":2,\"username\":\"bob\",\"appkey\":\"key\",\"nickname\":\"Bob\"}");
        MessageProtos.GroupMemberProto message = MessageProtos.GroupMemberProto.newBuilder().setUserId(5001)
                .setContent(MessageProtos.Payload.newBuilder().setBody(chatJson("single", "me", "hello", System.currentTimeMillis()))).build();
        feed.serverSends(14, MessageProtos.GroupListProto.newBuilder().addMembers(message).build());

        // Waits for both the event and at least one HTTP request, since the assert on asked below
        // needs the lookup to have happened.
        await(() -> feed.events.first(MessageEvent.class) != null && feed.asked.size() > 0);
        MessageEvent event = feed.events.first(MessageEvent.class);
        assertEquals("hello", ((TextContent) event.getMessage().getContent()).getText());
        // assertSame: the conversation keyed by the sender bob holds the very Message object the
        // event carried.
        assertSame(event.getMessage(), ConversationManager.getInstance()
                .getConversation(ConversationType.single, "bob", "key").getLatestMessage());
        assertEquals("/v1/users?username=bob&appkey=key", feed.asked.get(0));

        // the same message again (a resend) reaches the app once; a new one after it in the same list still does
        MessageProtos.GroupMemberProto next = message.toBuilder().setUserId(5002)
                .setContent(MessageProtos.Payload.newBuilder().setBody(chatJson("single", "me", "again", 1L))).build();
        // Second list: the old message again, then a new one with a different user id and text.
        feed.serverSends(14, MessageProtos.GroupListProto.newBuilder().addMembers(message).addMembers(next).build());
        await(() -> feed.events.posted.stream().anyMatch(e -> e instanceof MessageEvent
                && "again".equals(((TextContent) ((MessageEvent) e).getMessage().getContent()).getText())));
        // One event from the first list plus one for "again"; a second "hello" would make 3.
        assertEquals(2, feed.events.posted.stream().filter(e -> e instanceof MessageEvent).count());
    }

    @Test
    public void chatRoomMessagesNotificationsAndCommandsBecomeEvents() {
        // Three different message types fed back to back; each must come out as its own event
        // type.
        feed.serverSends(48, ChatRoomProtos.ChatRoomMessage.newBuilder().setMsgId(7001)
                .setData(chatJson("chatroom", "30", "hi room", 2000L)).build());
        feed.serverSends(54, ChatRoomProtos.ChatRoomNotification.newBuilder().setEventId(9).setEventType(135)
                .setOperator(2).addAllTarget(Arrays.asList(3L, 4L)).setRoomId(30).setCreateTime(3000L).build());
        feed.serverSends(58, MessageProtos.CommandMessage.newBuilder().setSenderUid(2).setTargetId(1)
                .setCommandType(1).setContent(ByteString.copyFromUtf8("typing")).build());

        // Only the room message is awaited; the other two events are looked up by type, so their
        // order among the posted events does not matter.
        await(() -> feed.events.first(ChatRoomMessageEvent.class) != null);
        ChatRoomMessageEvent roomMessage = feed.events.first(ChatRoomMessageEvent.class);
        assertEquals("hi room", ((TextContent) roomMessage.getMessages().get(0).getContent()).getText());
        ChatRoomNotificationEvent notification = feed.events.first(ChatRoomNotificationEvent.class);
        assertEquals(ChatRoomNotificationEvent.Type.add_chatroom_silence, notification.getType());
        // The target ids pass through unchanged, as the list [3, 4].
        assertEquals(Arrays.asList(3L, 4L), notification.getTargets());
        // The command's byte content comes out as the event's message string.
        assertEquals("typing", feed.events.first(CommandNotificationEvent.class).getMsg());
    }
}
