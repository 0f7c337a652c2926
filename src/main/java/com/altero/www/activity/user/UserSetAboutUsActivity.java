/*
 * Shows the about-us screen with the app's version string, as read by common.getVersionCode,
 * placed in both the current-version and new-version labels, plus the shared title bar with a back
 * button.
 */
package com.altero.www.activity.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.utils.common;

public class UserSetAboutUsActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private RelativeLayout rl_download_new;
    private TextView tv_now_version;
    private TextView tv_new_version;
    private String nowV = "";
    private String newV;
    private String url;
    private TextView tv_new_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_about_us);
        BaseApplication.addDestoryActivity(this, "UserSetAboutUsActivity");
        initTitle();

        tv_now_version = (TextView) findViewById(R.id.tv_now_version);
        tv_new_version = (TextView) findViewById(R.id.tv_new_version);

        // Read once in onCreate; nowV holds an empty string until this call fills it.
        nowV = common.getVersionCode(UserSetAboutUsActivity.this);
        tv_now_version.setText(nowV);
        // The new-version label gets the same installed value, so both labels read alike.
        tv_new_version.setText(nowV);

        rl_download_new = (RelativeLayout) findViewById(R.id.rl_download_new);

    }


    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the screen; nothing is passed back.
                UserSetAboutUsActivity.this.finish();
            }
        });
        common_top_title.setText("关于我们");
    }
}
