package com.altero.www.chat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.utils.LogUtils;

/**
 * Chat with one user (the shop of an order): "targetId" is its chat user name, "targetAppKey" its
 * app key, "conv_title" the title and "draft" the text to start with. Interim form: the message
 * list and sending come with the chat core; send keeps the typed text.
 */
public class ChatActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private EditText chat_input;
    private Button chat_send;
    private String targetId;
    private String targetAppKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        BaseApplication.addDestoryActivity(this, "ChatActivity");
        targetId = getIntent().getStringExtra("targetId");
        targetAppKey = getIntent().getStringExtra("targetAppKey");
        initTitle(getIntent().getStringExtra("conv_title"));
        chat_input = (EditText) findViewById(R.id.chat_input);
        chat_input.setText(getIntent().getStringExtra("draft"));
        chat_send = (Button) findViewById(R.id.chat_send);
        chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("chat to " + targetId + "@" + targetAppKey + ": " + chat_input.getText());
            }
        });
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
