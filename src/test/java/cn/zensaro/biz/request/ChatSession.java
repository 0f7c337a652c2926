package cn.zensaro.biz.request;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.request.task.LoginTask;
import cn.zensaro.biz.request.task.RegisterTask;
import cn.zensaro.biz.request.task.RequestTask;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.server.ChatServerStandIn;

import com.altero.www.TestBackend;

import java.util.concurrent.atomic.AtomicLong;

// Test helper: a chat session with the in-process chat server stand-in. RequestDispatcher.loginUser first polls a
// transport preference whose key is a hidden string (so it ends in 871504); the helper sends the same LoginTask
// RequestDispatcher.loginUser sends after that check.
final class ChatSession {
    /**
     * incrementAndGet makes the first rid 2. Ids only grow within a run, so names built from them
     * stay unique across tests.
     */
    private static final AtomicLong RIDS = new AtomicLong(1);

    static long rid() {
        return RIDS.incrementAndGet();
    }

    /** Records one answer. */
    static class Answer extends BasicCallback {
        /**
         * Volatile because the answer arrives on another thread while await polls, with null
         * meaning no answer yet. data is written before code, so a reader that sees code also sees
         * data.
         */
        volatile Integer code;
        Object data;

        @Override
        public void gotResult(int responseCode, String responseMessage) {
            // The two-argument form passes an empty array, which leaves data null.
            gotResult(responseCode, responseMessage, new Object[0]);
        }

        @Override
        public void gotResult(int responseCode, String responseMessage, Object... params) {
            // Only the first extra parameter is kept; with none, data becomes null.
            data = params != null && params.length > 0 ? params[0] : null;
            code = responseCode;
        }

        int await() {
            TestBackend.await(() -> code != null);
            return code;
        }
    }

    static int send(RequestTask task) {
        Answer answer = new Answer();
        task.setCallback(answer);
        // The task is registered under its rid before the send, so it is already pending when the
        // answer comes back.
        RequestDispatcher.pendingRequests.put(task.getRid(), task);
        ResponseRouter.send(task, null);
        return answer.await();
    }

    /** Registers (when new) and logs in; answers the login's code. */
    static int signIn(String name, String password) {
        BizConfig.context = RuntimeEnvironment.getApplication();
        BizConfig.instance = BizConfig.context;
        JCoreInterface.setAppKey("chat-test-key");
        ChatServerStandIn.start();
        String hash = StringHelper.md5Hex(password);
        // The register answer is ignored, so an existing name still reaches login, and only the
        // login code is returned.
        send(new RegisterTask(name, hash, rid()));
        return send(new LoginTask(name, hash, "test", rid()));
    }

    /** Signs the SDK out after each test, so that no session reaches the next test. */
    static class SignedOut extends ExternalResource {
        @Override
        protected void after() {
            IdProvider.setUserId(0);
        }
    }

    /**
     * Builds a new user name from a fresh rid and returns the uid that the login left in
     * IdProvider.
     */
    static long signInNew() {
        signIn("user" + rid(), "secret");
        return IdProvider.getUserId();
    }
}
