package cn.zensaro.biz.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.conversation.ConversationStore;
import cn.zensaro.common.event.EventBus;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomConversationTest {
    private HttpServer server;
    private ConversationRefreshEvent received;
    private final Object receiver = new Object() {
        public void onEvent(ConversationRefreshEvent event) {
            received = event;
        }
    };

    @Before
    public void setUp() throws Exception {
        // the chat server's room info, in-process
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/chatrooms", exchange -> {
            byte[] body = "[{\"roomID\":5001,\"name\":\"Repairs Q&A\",\"ownerUID\":9,\"totalMemberCount\":3}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        BizConfig.context = RuntimeEnvironment.getApplication();
        BizConfig.instance = new Object();
        BizConfig.resourceHost = "127.0.0.1";
        BizConfig.resourcePort = server.getAddress().getPort();
        IdProvider.setUserId(42);
        EventBus.getInstance().register(receiver);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(receiver);
        BizConfig.instance = null;
        IdProvider.setUserId(0);
        server.stop(0);
    }

    @Test
    public void targetInfoIsFetchedAndARefreshEventPosted() throws Exception {
        Conversation2 room = ConversationStore.getConversation(ConversationType.chatroom, "5001", null);
        RoomInfo info = (RoomInfo) room.getTargetInfo();
        assertEquals(5001L, info.getRoomID());

        long deadline = System.currentTimeMillis() + 10000;
        while (received == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertSame(room, received.getConversation());
        assertEquals(ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED, received.getReason());
        assertEquals("Repairs Q&A", room.getTitle());
        assertEquals(9L, info.getOwnerUID());
        assertSame(info, room.getTargetInfo());
    }
}
