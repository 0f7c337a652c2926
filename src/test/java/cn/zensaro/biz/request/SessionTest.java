/*
 * Covers login and the session it leaves. signIn as a new user fills IdProvider's uid, username
 * and session key. A wrong password answers 801004 and an unknown name 801003, and neither changes
 * the current uid. loginWithSession returns true, and its request then leaves pendingRequests. The
 * second test wraps the transport to record each request before forwarding it. It then moves the
 * main looper three seconds ahead and checks the args of the first recorded request.
 */
package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.server.ChatServerStandIn;
import cn.zensaro.biz.request.task.LoginTask;
import cn.zensaro.biz.util.StringHelper;

import com.altero.www.TestBackend;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// RequestDispatcher.logoutUser stops in reset() at MessageNotifier.clearAll (its NotificationManager is looked up by a
// hidden service name, so it is null): not tested here.
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    @Test
    public void logsInAndInAgainWithTheSession() {
        String name = "alice" + ChatSession.rid();
        assertEquals(0, ChatSession.signIn(name, "secret"));
        long uid = IdProvider.getUserId();
        assertNotEquals(0, uid);
        assertEquals(name, IdProvider.getUsername());
        assertNotEquals(0, IdProvider.getSessionKey(uid));

        // Both failed logins leave the earlier session in place, as the uid check below confirms.
        assertEquals(801004, ChatSession.send(new LoginTask(name, StringHelper.md5Hex("wrong"), "test", ChatSession.rid())));
        assertEquals(801003, ChatSession.send(new LoginTask("nobody", StringHelper.md5Hex("x"), "test", ChatSession.rid())));
        assertEquals(uid, IdProvider.getUserId());

        long rid = ChatSession.rid();
        assertTrue(RequestDispatcher.loginWithSession(RuntimeEnvironment.getApplication(), "key", rid));
        // The request counts as done once its rid is gone from pendingRequests, whatever the
        // answer was.
        TestBackend.await(() -> !RequestDispatcher.pendingRequests.containsKey(rid));
    }

    @Test
    public void theHeartbeatCarriesTheSessionAfterLogin() {
        ChatSession.signInNew();
        List<RequestProtos.Request> sent = new CopyOnWriteArrayList<>();
        JCoreInterface.setServer(bytes -> {
            try {
                sent.add(RequestProtos.Request.parseFrom(bytes));
            } catch (InvalidProtocolBufferException e) {
                throw new AssertionError(e);
            }
            ChatServerStandIn.receive(bytes);
        });
        try {
            // Moves the main looper's clock three seconds ahead so that timed work posted there
            // runs without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TestBackend.await(() -> !sent.isEmpty());
            // The first request recorded after the idle must carry the session key as arg 0 and
            // the uid as arg 1.
            assertEquals(IdProvider.getSessionKey(0), sent.get(0).getArgs(0));
            assertEquals(IdProvider.getUserId(), sent.get(0).getArgs(1));
        } finally {
            // Restores the plain forwarding transport even when an assertion fails, so later tests
            // are not recorded.
            JCoreInterface.setServer(ChatServerStandIn::receive);
        }
    }
}
