/*
 * Static help screen: it shows the help layout, sets the shared title bar's text and closes on the
 * back button.
 */
package com.altero.www.activity.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.BaseApplication;
import com.altero.www.R;

public class UserHelpActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
        BaseApplication.addDestoryActivity(this, "UserHelpActivity");
        initTitle();
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this activity; no result is returned to the caller.
                UserHelpActivity.this.finish();
            }
        });
        common_top_title.setText("帮助中心");
    }
}
