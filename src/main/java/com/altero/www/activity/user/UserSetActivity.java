/*
 * Shows the settings page, with each entry wired to a click listener in onCreate. Logout is not
 * done in this activity: it goes to MainService as a started-service intent. The two rows only
 * open other activities, and the back control just finishes this one.
 */
package com.altero.www.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.service.MainService;

/**
 * Settings screen with three entries: the btn_logout button, the privacy-policy row and the
 * about-us row. The title and back control are set up in initTitle.
 */
public class UserSetActivity extends AppCompatActivity {

    private TextView common_top_title;
    private RelativeLayout common_top_back,rl_yinsi,rl_aboutus;
    private TextView btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        // Registers this activity with BaseApplication under its class name as the key, the same
        // call every screen in this package makes before building its views.
        BaseApplication.addDestoryActivity(UserSetActivity.this, "UserSetActivity");
        initTitle();
        // The logout control is looked up by the btn_login id, so the layout must give that id to
        // the view meant for logout.
        btn_logout = (TextView) findViewById(R.id.btn_login);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainService picks its work from the action "userAction" plus the "method" extra,
                // so both must be set; here the extra is MainService.loginOut.
                Intent intent = new Intent(UserSetActivity.this, MainService.class);
                intent.setAction("userAction");
                intent.putExtra("method", MainService.loginOut);
                UserSetActivity.this.startService(intent);

            }
        });

        rl_yinsi = (RelativeLayout) findViewById(R.id.rl_yinsi);
        rl_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, UserSetPrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
        rl_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSetActivity.this, UserSetAboutUsActivity.class);
                startActivity(intent);
            }
        });
    }
    private void initTitle() {
        // The title and back control come from a shared top-bar layout, and the ids
        // common_top_back and common_top_title must exist in activity_user_set.
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSetActivity.this.finish();
            }
        });
        common_top_title.setText("设置");
    }
}
