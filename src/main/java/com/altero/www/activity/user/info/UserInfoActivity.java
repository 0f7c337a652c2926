/*
 * Shows the user's profile, driven entirely by UserModal.getInstance(). onCreate only binds the
 * views and the gender row's click. onResume reads the singleton and refills every field, so
 * changes made on the gender screen appear when the user comes back, with no result passed between
 * the screens.
 */
package com.altero.www.activity.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.modal.UserModal;
import com.altero.www.utils.Constant;

/**
 * Profile of the signed-in user: avatar, name, phone and gender. The gender row opens
 * UserInfoUpdateGenderActivity; the views are filled again on every resume.
 */
public class UserInfoActivity extends AppCompatActivity {

    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private ImageView user_touxiang;
    private TextView user_name, user_phone, user_gender;
    private RelativeLayout rl_gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        BaseApplication.addDestoryActivity(this, "UserInfoActivity");
        initTitle();
        user_touxiang = (ImageView) findViewById(R.id.user_touxiang);
        user_name = (TextView) findViewById(R.id.user_name);
        user_phone = (TextView) findViewById(R.id.user_phone);
        user_gender = (TextView) findViewById(R.id.user_gender);
        rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        rl_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, UserInfoUpdateGenderActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserModal um = UserModal.getInstance();
        // The display name falls back to the account name when the nick is null or empty.
        if (um.getNick() == null || "".equals(um.getNick())) {
            user_name.setText(um.getName());
        } else {
            user_name.setText(um.getNick());
        }
        user_phone.setText(um.getPhone());
        // Gender codes: "1" shows 男, "2" shows 女, and anything else, including null, clears the
        // field.
        if ("1".equals(um.getGender())) {
            user_gender.setText("男");
        } else if ("2".equals(um.getGender())) {
            user_gender.setText("女");
        } else {
            user_gender.setText("");
        }
        // A null or empty cover leaves the image unchanged. Otherwise the cover path is appended
        // to the file host.
        if (um.getCover() != null && !"".equals(um.getCover())) {
            Picasso.with(this).load(Constant.SERVER_FILE_HOST + um.getCover()).into(user_touxiang);
        }
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });
        common_top_title.setText("个人信息");
    }
}
