/*
 * Tests the app's chat features against the chat core, with ChatServerStandIn started before each
 * test. One test runs MainService's loginSuccess command and polls the chat_config preferences
 * until register_name holds the user's chat name, running the main looper between polls. The other
 * test opens ChatActivity from an order's details and checks how the send button treats empty and
 * typed input.
 */
package com.altero.www;

import static com.altero.www.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zensaro.server.ChatServerStandIn;

import com.altero.www.activity.main.OrderDataActivity;
import com.altero.www.chat.activity.ChatActivity;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.OrderModal;
import com.altero.www.modal.UserModal;
import com.altero.www.service.MainService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Issue 11: the app's chat login and the chat screen, over the chat core and its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule public TestBackend backend = new TestBackend();

    @Before
    public void startChatServer() {
        // The first test relies on this server keeping registered users for the whole run.
        ChatServerStandIn.start();
    }

    @Test
    public void firstChatLoginRegistersTheUser() throws Exception {
        UserModal user = backend.signIn();
        user.setJmsg_name("user" + System.nanoTime()); // the stand-in keeps its users for the whole run
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainService.class);
        intent.putExtra("method", MainService.loginSuccess);
        // The service is run directly, because Robolectric only records services that are started.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        // The chat login answers only after the core's login check (up to 30 s); failing, it registers the user.
        long end = System.currentTimeMillis() + 45_000;
        // Success is judged only by register_name in chat_config equalling the unique name set
        // above.
        while (!user.getJmsg_name().equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("chat_config", Context.MODE_PRIVATE).getString("register_name", null))) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not registered within 45 s");
            // Both steps are needed: callbacks posted to the main thread run only when its looper
            // is idled, while the chat work itself needs real time to pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void chatFromAnOrderSendsTypedTextOnly() {
        backend.signIn();
        JsonObject json = backend.server.db.getAsJsonArray("orders").get(0).getAsJsonObject();
        OrderModal order = new Gson().fromJson(json, OrderModal.class);
        // The product is set from the order's nested service JSON, separately from the order
        // parse.
        order.setProductModal(new Gson().fromJson(json.get("service"), FaBuModal.class));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDataActivity.class).putExtra("data", order);
        OrderDataActivity details = Robolectric.buildActivity(OrderDataActivity.class, open).setup().get();
        details.findViewById(R.id.chat).performClick();
        ChatActivity chat = HomeTest.next(details, ChatActivity.class);
        assertEquals("华修家电维修中心", text(chat, R.id.common_top_title));
        assertEquals("", text(chat, R.id.chat_input));
        LinearLayout messages = chat.findViewById(R.id.chat_messages);

        chat.findViewById(R.id.chat_send).performClick();
        // An empty input sends nothing and adds no row.
        assertEquals(0, messages.getChildCount());

        ((EditText) chat.findViewById(R.id.chat_input)).setText("空调什么时候上门？");
        chat.findViewById(R.id.chat_send).performClick();
        // A send clears the input and adds exactly one row at once.
        assertEquals("", text(chat, R.id.chat_input));
        assertEquals(1, messages.getChildCount());
        // Nobody is logged in to the chat (the core's login check waits on a preference under a hidden key), so the
        // core refuses the send, and the row, drawn once the send has started, shows it failed.
        assertEquals("我：空调什么时候上门？  发送失败", ((TextView) messages.getChildAt(0)).getText().toString());
    }
}
