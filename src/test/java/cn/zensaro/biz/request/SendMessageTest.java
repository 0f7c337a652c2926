/*
 * Checks RequestDispatcher.sendMessage. With no user signed in it returns 871300 at once. After
 * sign-in it sends a text message to target "42" for every ConversationType and expects a 0
 * return, a 0 callback, status send_success and a nonzero server message id.
 */
package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.common.callback.SendCallback;

import com.altero.www.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    /**
     * Sets only the target type, target id, test app key, text content type and a "hello" content.
     */
    static ChatMessage text(ConversationType type, String target) {
        ChatMessage message = new ChatMessage();
        message.setTargetType(type);
        message.setTargetID(target);
        message.setTargetAppKey("chat-test-key");
        message.setContentType(ContentType.text);
        message.setContent(new TextContent("hello"));
        return message;
    }

    @Test
    public void sendsToAUserAGroupAndARoom() {
        // Uid 0 means no user is signed in. The callback is null and the code is read from the
        // return value.
        IdProvider.setUserId(0);
        assertEquals(871300, RequestDispatcher.sendMessage(1, text(ConversationType.single, "bob"), ChatSession.rid(), null).getCode());

        ChatSession.signInNew();
        for (ConversationType type : ConversationType.values()) {
            ChatMessage message = text(type, "42");
            // A fresh flag for each type, so each wait sees only this message's answer.
            final int[] sent = {-1};
            SendCallback callback = (code, description, msg) -> sent[0] = code;
            assertEquals(0, RequestDispatcher.sendMessage(42, message, ChatSession.rid(), callback).getCode());
            TestBackend.await(() -> sent[0] != -1);
            assertEquals(0, sent[0]);
            assertEquals(MessageStatus.send_success, message.getStatus());
            // The cast to long unboxes the server id, so a null id would throw here instead of
            // comparing.
            assertNotEquals(0L, (long) message.getServerMessageId());
        }
    }
}
