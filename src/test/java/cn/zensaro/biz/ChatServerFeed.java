/*
 * JUnit rule that plays the chat server around each test: before() starts a local HTTP server
 * answering from the http map, points BizConfig at it, signs the SDK in and subscribes events to
 * the EventBus, and after() undoes this. Tests fill http before triggering requests, read asked to
 * see which paths were requested and in what order, and push server messages with serverSends,
 * then wait on events.
 */
package cn.zensaro.biz;

import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpServer;

import cn.zensaro.biz.dispatch.MessageDispatcher;
import cn.zensaro.biz.protocol.proto.MessageEnvelope;
import cn.zensaro.common.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Test rule: the SDK initialised and signed in as user 1 ("me"), the chat server's HTTP answers (path -> JSON) on
// 127.0.0.1, the events the SDK posts, and the bytes the server would send into MessageDispatcher.
public class ChatServerFeed extends ExternalResource {
    /**
     * Keys are the full request URI with its query string as sent, e.g.
     * "/v1/users?username=bob&appkey=key"; another parameter order does not match.
     */
    public final Map<String, String> http = new ConcurrentHashMap<>();
    public final List<String> asked = new CopyOnWriteArrayList<>();
    public final Events events = new Events();
    private HttpServer server;

    public static class Events {
        /**
         * A copy-on-write list, since events can arrive on other threads while the test iterates
         * it.
         */
        public final List<Object> posted = new CopyOnWriteArrayList<>();

        public void onEvent(Object event) {
            posted.add(event);
        }

        /**
         * Returns the earliest posted event of the type, or null if none has arrived yet.
         */
        @SuppressWarnings("unchecked")
        public <T> T first(Class<T> type) {
            for (Object event : posted) {
                if (type.isInstance(event)) {
                    return (T) event;
                }
            }
            return null;
        }
    }

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for
        // BizConfig.resourcePort.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            asked.add(path);
            String json = http.get(path);
            byte[] answer = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            // An unknown path gets 404 with length -1, meaning no body; a known one gets 200 and
            // its UTF-8 bytes.
            exchange.sendResponseHeaders(json == null ? 404 : 200, json == null ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        BizConfig.context = RuntimeEnvironment.getApplication();
        BizConfig.instance = new Object();
        BizConfig.resourceHost = "127.0.0.1";
        BizConfig.resourcePort = server.getAddress().getPort();
        IdProvider.setUserId(1);
        IdProvider.setUsername("me");
        IdProvider.setAppKey("key");
        EventBus.getInstance().register(events);
    }

    @Override
    protected void after() {
        EventBus.getInstance().unregister(events);
        server.stop(0);
        // Clears the user id set in before() so it does not carry into the next test.
        IdProvider.setUserId(0);
    }

    // what the server sends: a message of this type with this content
    public void serverSends(int type, MessageLite content) {
        // rid 0 in the head; the body carries the message type and the serialized content.
        byte[] head = MessageEnvelope.ResponseHead.newBuilder().setRid(0).build().toByteArray();
        byte[] body = MessageEnvelope.ResponseBody.newBuilder().setType(type).setContent(content.toByteString())
                .build().toByteArray();
        MessageDispatcher.handleResponse(100, head, body);
    }
}
