/*
 * Fetches the user's viewing history once and shows it in a RecyclerView. initTitle binds the
 * header and the list view, then myHistory posts the user id and token to /Api/History/getList.
 * The adapter and layout manager are created only when a successful response arrives. Before that,
 * and after any failure, the list has no adapter.
 */
package com.altero.www.activity.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.adapter.HistoryAdapter;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.UserModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the services the user has viewed, loaded once when the screen opens.
 */
public class UserHistoryActivity extends AppCompatActivity {

    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private RecyclerView my_recyclerView;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_history);
        BaseApplication.addDestoryActivity(this, "UserHistoryActivity");
        initTitle();
        myHistory();
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        // The RecyclerView is looked up here, so initTitle must run before the callback of
        // myHistory uses it.
        my_recyclerView = (RecyclerView) findViewById(R.id.my_recyclerview);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHistoryActivity.this.finish();
            }
        });
        common_top_title.setText("浏览记录");
    }

    private void myHistory() {
        OkGo.post(Constant.SERVER_HOST + "/Api/History/getList")
                .tag(this)
                .params("user_id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("myHistory 返回结果:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Code 1 means success. Any other code shows the server's msg in a
                            // toast.
                            if (jsonObject.getInt("code") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<FaBuModal> data = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each entry wraps the service under "service", as in the collection list.
                                    data.add(new Gson().fromJson(jsonArray.getJSONObject(i).get("service").toString(), FaBuModal.class));
                                }
                                // Each success builds a new adapter and a new vertical
                                // LinearLayoutManager and attaches both, replacing whatever was
                                // set before.
                                adapter = new HistoryAdapter(OkGo.getContext());
                                adapter.setdata(data);
                                my_recyclerView.setLayoutManager(new LinearLayoutManager(OkGo.getContext()));
                                my_recyclerView.setAdapter(adapter);
                            } else {
                                Toast.makeText(UserHistoryActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, a missing "service" key or an entry that is
                            // not an object ends here. The error is only printed and the list
                            // shows nothing.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network and HTTP errors are only logged, and the screen stays empty.
                        super.onError(call, response, e);
                        LogUtils.d("myHistory 返回结果出错:" + e.getMessage());
                    }
                });
    }
}
