/*
 * Collects a feedback report and posts it to the server's feedback endpoint. Four text views act
 * as a single-choice category picker: tapping one styles it as selected, resets the other three
 * and stores the category as both a number and a label. The submit button checks that both text
 * boxes are non-empty, then myYiJian sends the category, content and contact with the user's id
 * and token. A server reply that parses as JSON shows its "msg" field and closes the screen, while
 * a network error is only logged.
 */
package com.altero.www.activity.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.modal.UserModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserYiJianActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView common_top_title;
    private RelativeLayout common_top_back;

    private TextView wt_text1;
    private TextView wt_text2;
    private TextView wt_text3;
    private TextView wt_text4;
    private Button wt_button;
    private EditText wt_neirong;
    private EditText wt_haoma;

    /**
     * type_id and type always change together in onClick. Their defaults match the wt_text1
     * choice, so submitting without tapping a category sends type_id 1.
     */
    private int type_id = 1;
    private String type = "功能异常";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_yijian);
        BaseApplication.addDestoryActivity(UserYiJianActivity.this, "UserYiJianActivity");
        initTitle();
        initdata();
    }
    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserYiJianActivity.this.finish();
            }
        });
        common_top_title.setText("意见反馈");
    }
    private void initdata() {
        wt_text1 = (TextView) findViewById(R.id.wt_text1);
        wt_text2 = (TextView) findViewById(R.id.wt_text2);
        wt_text3 = (TextView) findViewById(R.id.wt_text3);
        wt_text4 = (TextView) findViewById(R.id.wt_text4);
        wt_neirong = (EditText) findViewById(R.id.wt_neirong);
        wt_haoma = (EditText) findViewById(R.id.wt_haoma);
        wt_button = (Button) findViewById(R.id.wt_button);
        wt_text1.setOnClickListener(this);
        wt_text2.setOnClickListener(this);
        wt_text3.setOnClickListener(this);
        wt_text4.setOnClickListener(this);
        wt_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every category case calls one is*() and three not*() helpers, so exactly one chip looks
        // selected after any tap, whatever state came before.
        switch (v.getId()) {
            case R.id.wt_text1:
                isText1();
                notText2();
                notText3();
                notText4();
                type_id = 1;
                type = "功能异常";
                break;
            case R.id.wt_text2:
                notText1();
                isText2();
                notText3();
                notText4();
                type_id = 2;
                type = "体验问题";
                break;
            case R.id.wt_text3:
                notText1();
                notText2();
                isText3();
                notText4();
                type_id = 3;
                type = "新功能建议";
                break;
            case R.id.wt_text4:
                notText1();
                notText2();
                notText3();
                isText4();
                type_id = 4;
                type = "其他";
                break;
            case R.id.wt_button:
                // length() counts every character, so content made only of spaces passes this
                // check and is sent.
                if (wt_neirong.getText().length() == 0) {
                    Toast.makeText(this, "请输入您的反馈内容", Toast.LENGTH_LONG).show();
                    return;
                }
                if (wt_haoma.getText().length() == 0) {
                    Toast.makeText(this, "请输入您的联系方式", Toast.LENGTH_LONG).show();
                    return;
                }
                // The return leaves onClick right after the request is queued. The screen stays
                // open until a reply arrives.
                myYiJian();
                return;
        }
    }

    /**
     * The selected look is pink text on the home_table_border2 drawable; the not*() helpers
     * restore black text on home_table_border.
     */
    private void isText1() {
        wt_text1.setTextColor(getResources().getColor(R.color.colorPink));
        wt_text1.setBackground(getResources().getDrawable(R.drawable.home_table_border2));
    }

    private void isText2() {
        wt_text2.setTextColor(getResources().getColor(R.color.colorPink));
        wt_text2.setBackground(getResources().getDrawable(R.drawable.home_table_border2));
    }

    private void isText3() {
        wt_text3.setTextColor(getResources().getColor(R.color.colorPink));
        wt_text3.setBackground(getResources().getDrawable(R.drawable.home_table_border2));
    }

    private void isText4() {
        wt_text4.setTextColor(getResources().getColor(R.color.colorPink));
        wt_text4.setBackground(getResources().getDrawable(R.drawable.home_table_border2));
    }

    private void notText1() {
        wt_text1.setTextColor(getResources().getColor(R.color.colorBlack));
        wt_text1.setBackground(getResources().getDrawable(R.drawable.home_table_border));
    }

    private void notText2() {
        wt_text2.setTextColor(getResources().getColor(R.color.colorBlack));
        wt_text2.setBackground(getResources().getDrawable(R.drawable.home_table_border));
    }

    private void notText3() {
        wt_text3.setTextColor(getResources().getColor(R.color.colorBlack));
        wt_text3.setBackground(getResources().getDrawable(R.drawable.home_table_border));
    }

    private void notText4() {
        wt_text4.setTextColor(getResources().getColor(R.color.colorBlack));
        wt_text4.setBackground(getResources().getDrawable(R.drawable.home_table_border));
    }

    private void myYiJian() {
        // The request is tagged with this activity, so OkGo can find or cancel it by that tag. The
        // values are read from the fields and text boxes when the button is pressed.
        OkGo.post(Constant.SERVER_HOST + "/Api/Feedback/add")
                .tag(this)
                .params("user_id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .params("type_id", type_id)
                .params("type", type)
                .params("content", wt_neirong.getText().toString())
                .params("contact", wt_haoma.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("isCollected 返回结果:" + s);
                        try {
                            // The reply's "code" is not checked: any JSON reply shows its "msg"
                            // and finishes the screen. If parsing fails, the stack trace is
                            // printed and the screen stays open.
                            JSONObject jsonObject = new JSONObject(s);
                            Toast.makeText(UserYiJianActivity.this, (String) jsonObject.get("msg"), Toast.LENGTH_LONG).show();
                            UserYiJianActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Errors are only logged with no toast, so the user stays on the form and
                        // can submit again.
                        super.onError(call, response, e);
                        LogUtils.d("isCollected 返回结果出错:" + e.getMessage());
                    }

                });
    }
}
