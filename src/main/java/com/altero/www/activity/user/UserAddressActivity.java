/*
 * Lists the signed-in user's addresses and keeps the list current. myAddress posts the user's id
 * and token to /Api/Address/getList and replaces the adapter data; it runs once in onCreate and
 * again for each broadcast the receiver gets. The receiver is registered in onCreate and
 * unregistered in onDestroy, so reloads only happen while this activity exists. The add button
 * starts UserAddressUpdateActivity with startActivity, not for a result, so this screen learns
 * about changes only through the receiver.
 */
package com.altero.www.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.adapter.UserAddressListAdapter;
import com.altero.www.modal.UserAddressModal;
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
 * The user's addresses. Reloads when MainService reports an address added, edited or deleted.
 * Opened with "from"="fabu", a tapped address is returned with result code 20 under "address".
 */
public class UserAddressActivity extends AppCompatActivity {

    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private ListView lv_address;
    private TextView add_address;
    private UserAddressListAdapter adapter;
    /**
     * This is a launch extra. Only "fabu" turns item taps into a returned result. Any other value,
     * or null, makes a tap do nothing.
     */
    private String from;

    /**
     * Every matching action causes a full reload. The intent's action is only logged and has no
     * other effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("UserAddressActivity 收到广播:" + intent.getAction());
            myAddress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address);
        BaseApplication.addDestoryActivity(this, "UserAddressActivity");
        from = getIntent().getStringExtra("from");
        initTitle();
        adapter = new UserAddressListAdapter(this, new ArrayList<UserAddressModal>());
        lv_address = (ListView) findViewById(R.id.lv_address);
        lv_address.setAdapter(adapter);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("fabu".equals(from)) {
                    Intent intent = new Intent();
                    intent.putExtra("address", adapter.getItem(position));
                    // The result code is 20, not RESULT_OK. The caller must check for 20 and then
                    // read the address from "address".
                    setResult(20, intent);
                    UserAddressActivity.this.finish();
                }
            }
        });
        add_address = (TextView) findViewById(R.id.add_address);
        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddressActivity.this, UserAddressUpdateActivity.class);
                // Passes an empty UserAddressModal as the "modal" extra, so the update screen
                // starts with a blank address.
                intent.putExtra("modal", new UserAddressModal());
                startActivity(intent);
            }
        });
        // All three actions lead to the same reload.
        IntentFilter filter = new IntentFilter();
        filter.addAction("UserAddressAdd");
        filter.addAction("UserAddressUpdateById");
        filter.addAction("UserAddressDeleteById");
        // MainService sends these to this package only.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        myAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Without it, the receiver would stay registered
        // after this activity is gone.
        unregisterReceiver(receiver);
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAddressActivity.this.finish();
            }
        });
        common_top_title.setText("地址管理");
    }

    private void myAddress() {
        // Each successful response builds a new list and hands it to setdata, so the results
        // replace what was shown instead of being appended.
        OkGo.post(Constant.SERVER_HOST + "/Api/Address/getList")
                .tag(this)
                .params("user_id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("myAddress 返回结果:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Any code other than 1 shows the server's msg in a toast. A body that
                            // is not JSON, or that lacks a read field, ends in the catch and
                            // leaves the list unchanged.
                            if (jsonObject.getInt("code") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<UserAddressModal> data = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is read back as a JSON string and parsed
                                    // by Gson into a UserAddressModal.
                                    data.add(new Gson().fromJson(jsonArray.getString(i), UserAddressModal.class));
                                }
                                adapter.setdata(data);
                            } else {
                                Toast.makeText(UserAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Errors are only logged. The user sees no message, and the list keeps its
                        // earlier entries.
                        super.onError(call, response, e);
                        LogUtils.d("myAddress 返回结果出错:" + e.getMessage());
                    }
                });
    }
}
