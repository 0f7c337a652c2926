/*
 * Runs a one-to-one chat screen. onCreate loads the stored conversation into the messages list and
 * registers for chat events. That list is the only thing showMessages draws from, so sendText and
 * onEventMainThread both append to it and then redraw every row. Sent rows show their delivery
 * status, and the send callback refreshes it. The receiver stays registered from the end of
 * onCreate until onDestroy, so events reach onEventMainThread only while the screen exists.
 */
package com.altero.www.chat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one user (the shop of an order): "targetId" is its chat user name, "targetAppKey" its
 * app key, "conv_title" the title and "draft" the text to start with. Shows the conversation's
 * messages with the state of the sent ones, sends the typed text, and appends the messages
 * received for this conversation.
 */
public class ChatActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private ScrollView chat_scroll;
    private LinearLayout chat_messages;
    private EditText chat_input;
    private Button chat_send;
    private String targetId;
    private String targetAppKey;
    private String title;
    // null while nobody is logged in to the chat
    private Conversation conversation;
    /**
     * Every message drawn, in display order; when conversation is null it starts empty and holds
     * only what was sent from this screen.
     */
    private List<Message> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        BaseApplication.addDestoryActivity(this, "ChatActivity");
        targetId = getIntent().getStringExtra("targetId");
        targetAppKey = getIntent().getStringExtra("targetAppKey");
        title = getIntent().getStringExtra("conv_title");
        // The same title is also the sender label of every received row in showMessages.
        initTitle(title);
        chat_scroll = (ScrollView) findViewById(R.id.chat_scroll);
        chat_messages = (LinearLayout) findViewById(R.id.chat_messages);
        chat_input = (EditText) findViewById(R.id.chat_input);
        // A missing "draft" extra gives null, which leaves the box empty.
        chat_input.setText(getIntent().getStringExtra("draft"));
        chat_send = (Button) findViewById(R.id.chat_send);
        chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        // Only looks up an existing conversation, never creates one; on null the screen still
        // works from an empty list.
        conversation = JMessageClient.getSingleConversation(targetId, targetAppKey);
        messages = conversation == null ? new ArrayList<Message>() : conversation.getAllMessage();
        showMessages();
        // Registered only after messages is set, because onEventMainThread reads it.
        JMessageClient.registerEventReceiver(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event is delivered to a finishing screen.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    private void sendText() {
        String text = chat_input.getText().toString();
        // An empty message is not sent.
        if (text.trim().length() == 0) {
            // Spaces alone also count: "  " trims to length 0, and the box keeps its text.
            return;
        }
        Message message = JMessageClient.createSingleTextMessage(targetId, targetAppKey, text);
        // Added to the list before sending, so the row already exists when the callback redraws it
        // with the new status.
        messages.add(message);
        chat_input.setText("");
        JMessageClient.sendMessage(message, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                // i and s only go to the log; the redraw picks up whatever status the message now
                // carries.
                LogUtils.d("chat send to " + targetId + " code:" + i + " " + s);
                showMessages();
            }
        });
        // Drawn once the send has started, so that its status shows while the answer is pending.
        showMessages();
    }

    /**
     * A received message; it is shown when its conversation is this one.
     */
    public void onEventMainThread(MessageEvent event) {
        Message message = event.getMessage();
        // Shown only if a conversation is open, the message is not already listed (so a repeated
        // event is not drawn twice), and this conversation's stored messages include it, which
        // keeps out messages of other chats.
        if (conversation != null && !messages.contains(message) && conversation.getAllMessage().contains(message)) {
            messages.add(message);
            showMessages();
        }
    }

    private void showMessages() {
        chat_messages.removeAllViews();
        for (Message message : messages) {
            TextView view = new TextView(this);
            view.setTextSize(15);
            view.setPadding(0, 8, 0, 8);
            // Non-text content is shown as its content type in brackets instead of text.
            String text = message.getContent() instanceof TextContent
                    ? ((TextContent) message.getContent()).getText() : "[" + message.getContentType() + "]";
            if (message.getDirect() == MessageDirect.send) {
                view.setTextColor(0xFF333333);
                // Own rows read "我：", the text, two spaces and the label from statusText.
                view.setText("我：" + text + "  " + statusText(message));
            } else {
                view.setTextColor(0xFF1E88E5);
                view.setText(title + "：" + text);
            }
            chat_messages.addView(view);
        }
        // Posted so the scroll runs after the new rows are laid out; scrolling at once would stop
        // at the old bottom.
        chat_scroll.post(new Runnable() {
            @Override
            public void run() {
                chat_scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Any status other than the three listed gives an empty label, leaving only the text.
     */
    private String statusText(Message message) {
        switch (message.getStatus()) {
            case send_going:
                return "发送中";
            case send_success:
                return "已发送";
            case send_fail:
                return "发送失败";
            default:
                return "";
        }
    }

    private void initTitle(String title) {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
        common_top_title.setText(title);
    }
}
