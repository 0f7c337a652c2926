/*
 * Password login screen. The button checks the input locally, then loginByServer posts the phone
 * and password to the server. On code 1, the returned data becomes the UserModal singleton,
 * MainService is started with method 22 and the activity finishes. Any other code shows the
 * server's message and keeps the screen open for another try.
 */
package com.altero.www.activity.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

/**
 * Log in with phone and password through /Api/User/login. On success the user is kept by
 * MainService method 22 and the screen closes.
 */
public class UserLoginPwdActivity extends AppCompatActivity {

    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private EditText phone, pwd;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_pwd);
        BaseApplication.addDestoryActivity(this, "UserLoginPwdActivity");
        initTitle();
        phone = (EditText) findViewById(R.id.phone);
        pwd = (EditText) findViewById(R.id.pwd);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed, so a phone of only spaces counts as empty. The password is
                // checked without trimming, so a password of spaces passes.
                if ("".equals(phone.getText().toString().trim())) {
                    Toast.makeText(UserLoginPwdActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(pwd.getText().toString())) {
                    Toast.makeText(UserLoginPwdActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                loginByServer();
            }
        });
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLoginPwdActivity.this.finish();
            }
        });
        common_top_title.setText("登录");
    }

    private void loginByServer() {
        OkGo.post(Constant.SERVER_HOST + "/Api/User/login")
                .tag(this)
                .params("phone", phone.getText().toString().trim())
                .params("pwd", pwd.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("loginByServer 返回结果:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 1) {
                                // The data field is read as a string and parsed by Gson into a
                                // UserModal.
                                UserModal user = new Gson().fromJson(jsonObject.getString("data"), UserModal.class);
                                // The singleton is set before the service starts, so any code that
                                // reads UserModal.getInstance() from here on gets the new user.
                                UserModal.setInstance(user);
                                Intent intent = new Intent(UserLoginPwdActivity.this, MainService.class);
                                intent.setAction("userAction");
                                // The method is passed as the literal 22, not as a named
                                // MainService constant.
                                intent.putExtra("method", 22);
                                UserLoginPwdActivity.this.startService(intent);
                                // The screen closes only on success.
                                UserLoginPwdActivity.this.finish();
                            } else {
                                Toast.makeText(UserLoginPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed response is printed and nothing is shown to the user.
                            // The button can be pressed again.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network errors are only logged, and the screen stays open.
                        super.onError(call, response, e);
                        LogUtils.d("loginByServer 返回结果出错:" + e.getMessage());
                    }
                });
    }
}
