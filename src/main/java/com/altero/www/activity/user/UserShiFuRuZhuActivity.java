/*
 * Shows a static page from activity_user_shifuruzhu, with a top-bar title and a back control that
 * finishes the activity; it has no input or network calls.
 */
package com.altero.www.activity.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.BaseApplication;
import com.altero.www.R;

public class UserShiFuRuZhuActivity extends AppCompatActivity {
    private TextView common_top_title;
    private RelativeLayout common_top_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shifuruzhu);
        // The key string passed to BaseApplication is this class's simple name, matching the
        // pattern used by the sibling screens.
        BaseApplication.addDestoryActivity(UserShiFuRuZhuActivity.this, "UserShiFuRuZhuActivity");
        initTitle();
    }
    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        // Closing only finishes this activity, so no result is sent back to the caller.
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserShiFuRuZhuActivity.this.finish();
            }
        });
        common_top_title.setText("师傅入驻");
    }
}
