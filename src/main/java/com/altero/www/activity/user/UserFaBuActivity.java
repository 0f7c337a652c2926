/*
 * Fetches the signed-in user's own published items and lists them in a RecyclerView. initTitle
 * finds the list view and sets the title before myFaBu posts the request, and the success callback
 * maps each returned entry to FaBuModal and fills the adapter.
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
import com.lzy.okgo.request.PostRequest;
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

public class UserFaBuActivity extends AppCompatActivity {

    private RelativeLayout common_top_back;
    private RecyclerView my_recyclerView;
    private TextView common_top_title;
    /**
     * Created on the first successful response and reused after that, keeping the layout manager
     * set once.
     */
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fabu);
        BaseApplication.addDestoryActivity(this, "UserFaBuActivity");
        initTitle();
        myFaBu();
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        my_recyclerView = (RecyclerView) findViewById(R.id.my_recyclerview);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFaBuActivity.this.finish();
            }
        });
        common_top_title.setText("我的发布");
    }

    private void myFaBu() {
        LogUtils.d("user_id:"+UserModal.getInstance().getId()+"               token:"+UserModal.getInstance().getToken());
        // Only page 1 with page size 10 is requested; no further pages are fetched.
        PostRequest postRequest = OkGo.post(Constant.SERVER_HOST + "/Api/Service/getMyInfo")
                .tag(this)
                .params("user_id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .params("page", "1")
                .params("size", "10");
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("myFaBu 返回结果:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The code must arrive as a JSON integer; 1 means success, and any other value
                    // shows the server's msg string as a toast.
                    int code = (int) jsonObject.get("code");
                    if (code == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<FaBuModal> data = new ArrayList<>();
                        for (int i=0;i<jsonArray.length();i++){
                            Gson gson = new Gson();
                            // Each array element is itself the item and is mapped to FaBuModal
                            // directly, with no wrapping key.
                            FaBuModal modal = gson.fromJson(jsonArray.get(i).toString(), FaBuModal.class);
                            data.add(modal);
                        }
                        // First load builds the adapter and layout manager; a later load swaps in
                        // the new list and notifies the adapter.
                        if (adapter == null) {
                            adapter = new HistoryAdapter(OkGo.getContext());
                            adapter.setdata(data);
                            my_recyclerView.setLayoutManager(new LinearLayoutManager(OkGo.getContext()));
                            my_recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setdata(data);
                            adapter.notifyDataSetChanged();
                            my_recyclerView.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(UserFaBuActivity.this, (String) jsonObject.get("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only printed, leaving the list unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Request failures are only logged; no message reaches the user.
                LogUtils.d("myFaBu 返回结果出错:" + e.getMessage());
            }
        });
    }
}
