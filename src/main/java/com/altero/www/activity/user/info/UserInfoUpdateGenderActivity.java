/*
 * Lets the user choose a gender and saves it to the server. On start the screen marks the gender
 * held in UserModal. Tapping a row changes the gender field and swaps the check marks. Submit
 * finishes at once if the choice matches the stored value; otherwise UpdateUserInfoByGender posts
 * it. A reply with code 1 replaces the shared UserModal instance with the returned user, tells
 * MainService with the loginSuccess method, and closes the screen.
 */
package com.altero.www.activity.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.modal.UserModal;
import com.altero.www.service.MainService;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateGenderActivity extends AppCompatActivity {

    private RelativeLayout common_top_back;
    private RelativeLayout rl_nan, rl_nv;
    private ImageView image_select_nan, image_select_nv;
    /**
     * Holds the pending choice: 1 for the nan row, 2 for the nv row, and otherwise whatever
     * initView read from UserModal.
     */
    private int gender;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_update_gender);
        BaseApplication.addDestoryActivity(UserInfoUpdateGenderActivity.this, "UserInfoUpdateGenderActivity");
        initTitle();
        // A user id of 0 skips initView, so only the back control gets a listener and the rows and
        // submit button do nothing.
        if (UserModal.getInstance().getId() == 0) {
            return;
        }
        initView();
    }

    private void initView() {
        rl_nan = (RelativeLayout) findViewById(R.id.rl_nan);
        rl_nv = (RelativeLayout) findViewById(R.id.rl_nv);
        image_select_nan = (ImageView) findViewById(R.id.image_select_nan);
        image_select_nv = (ImageView) findViewById(R.id.image_select_nv);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared with the pending gender. For example, with a stored 2 and an nv tap,
                // nothing is sent and the screen closes.
                int current = new Integer(UserModal.getInstance().getGender());
                if (gender == current) {
                    UserInfoUpdateGenderActivity.this.finish();
                    return;
                }
                UpdateUserInfoByGender(gender);
            }
        });
        rl_nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                image_select_nan.setVisibility(View.VISIBLE);
                image_select_nv.setVisibility(View.INVISIBLE);
            }
        });
        rl_nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                image_select_nan.setVisibility(View.INVISIBLE);
                image_select_nv.setVisibility(View.VISIBLE);
            }
        });

        // Stored values other than 1 or 2 leave both marks at their layout visibility, and
        // submitting then sends whatever row was tapped.
        gender = new Integer(UserModal.getInstance().getGender());
        if (gender == 1) {
            image_select_nan.setVisibility(View.VISIBLE);
            image_select_nv.setVisibility(View.INVISIBLE);
        } else if (gender == 2) {
            image_select_nan.setVisibility(View.INVISIBLE);
            image_select_nv.setVisibility(View.VISIBLE);
        }
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoUpdateGenderActivity.this.finish();
            }
        });
    }

    private void UpdateUserInfoByGender(int gender) {
        // This repeats the id check from onCreate, so no request goes out without a logged-in id.
        if (UserModal.getInstance().getId() == 0) {
            return;
        }
        OkGo.post(Constant.SERVER_HOST + "/Api/User/editUserInfo")
                .tag(this)
                .params("id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .params("gender", gender)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("findBannerListByServer 返回结果s:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 1 counts as success. Any other code shows the server's
                            // "msg" and keeps the screen open for another try.
                            int code = (int) jsonObject.get("code");
                            if (code == 1) {
                                // The "data" object is mapped onto a new UserModal and set as the
                                // shared instance, so later getGender() calls return the saved
                                // value.
                                UserModal user = new Gson().fromJson(jsonObject.getString("data"), UserModal.class);
                                UserModal.setInstance(user);
                                // MainService is started with the same action/extra shape the
                                // settings screen uses for logout, here with
                                // MainService.loginSuccess.
                                Intent intent = new Intent(UserInfoUpdateGenderActivity.this, MainService.class);
                                intent.setAction("userAction");
                                intent.putExtra("method", MainService.loginSuccess);
                                UserInfoUpdateGenderActivity.this.startService(intent);
                                UserInfoUpdateGenderActivity.this.finish();
                            } else {
                                Toast.makeText(UserInfoUpdateGenderActivity.this, (String) jsonObject.get("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A network failure is only logged, and the screen stays open with the
                        // chosen mark still shown.
                        LogUtils.d("返回结果出错:" + e.getMessage());
                    }

                });
    }
}
