/*
 * Shows a static policy page from its layout, with only a top-bar title and a back control that
 * finishes the activity; there is no other state or input.
 */
package com.altero.www.activity.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.BaseApplication;
import com.altero.www.R;

public class UserSetPrivacyPolicyActivity extends AppCompatActivity {
    private TextView common_top_title;
    private RelativeLayout common_top_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_privacy_policy);
        // Registers with BaseApplication under its own class name before the title is set up, like
        // the other screens here.
        BaseApplication.addDestoryActivity(UserSetPrivacyPolicyActivity.this, "UserSetPrivacyPolicyActivity");
        initTitle();
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        // Back only finishes this activity, so the user returns to whichever screen started it,
        // such as the settings screen.
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSetPrivacyPolicyActivity.this.finish();
            }
        });
        common_top_title.setText("服务协议");
    }

}
