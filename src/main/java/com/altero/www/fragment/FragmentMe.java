/*
 * Shows the account tab: it inflates the tab4 layout, binds its rows to click handlers and opens
 * the matching user screen for each row. Sign-in state comes from the shared UserModal singleton.
 * An id of 0 sends the profile row to password login, and the id and token are posted to the
 * server to fetch the history and collection counts. initView looks up the views in
 * onActivityCreated, so setUserData and the count callbacks rely on that having run first. Every
 * count request is tagged with this fragment and cancelled in onDestroy.
 */
package com.altero.www.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.altero.www.R;
import com.altero.www.activity.user.UserAddressActivity;
import com.altero.www.activity.user.UserCollectionActivity;
import com.altero.www.activity.user.UserFaBuActivity;
import com.altero.www.activity.user.UserHelpActivity;
import com.altero.www.activity.user.UserHistoryActivity;
import com.altero.www.activity.user.UserSetActivity;
import com.altero.www.activity.user.UserYiJianActivity;
import com.altero.www.activity.user.info.UserInfoActivity;
import com.altero.www.activity.user.login.UserLoginPwdActivity;
import com.altero.www.modal.UserModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FragmentMe extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Root view from getView(), set in onActivityCreated and read only by initView.
     */
    private View view;

    /**
     * Set in onActivityCreated; used as the context for the profile-row intents.
     */
    private Activity activity;

    private RelativeLayout rl_user_info;

    private TextView me_name;
    private ImageView me_touxiang;

    private LinearLayout ll_collection;
    /**
     * Written by the myCollectionCount callback with the server's raw count.
     */
    private TextView collection_count;

    private LinearLayout ll_history;
    /**
     * Written by the myHistoryCount callback; counts above 20 show as "20+".
     */
    private TextView history_count;

    private RelativeLayout rl_user_fabu;
    private RelativeLayout rl_user_address;
    private RelativeLayout rl_user_help;
    private RelativeLayout rl_user_yijian;
    private RelativeLayout rl_user_set;
    private RelativeLayout rl_user_shifuruzhu;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.tab4, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        //获取当前fragment的view对象
        view = getView();

        // onActivityCreated runs after onCreateView, so getView() already returns the inflated
        // tab4 and initView can find its children.
        initView();
    }

    private void initView() {

        // findViewById returns null for an id missing from tab4, and the setOnClickListener call
        // that follows would then throw.
        rl_user_info = (RelativeLayout) view.findViewById(R.id.rl_user_info);
        rl_user_info.setOnClickListener(this);
        me_name = (TextView) view.findViewById(R.id.me_name);
        collection_count = (TextView) view.findViewById(R.id.collection_count);
        history_count = (TextView) view.findViewById(R.id.history_count);
        me_touxiang = (ImageView) view.findViewById(R.id.me_touxiang);

        ll_collection = (LinearLayout) view.findViewById(R.id.ll_collection);
        ll_collection.setOnClickListener(this);
        ll_history = (LinearLayout) view.findViewById(R.id.ll_history);
        ll_history.setOnClickListener(this);

        rl_user_fabu = (RelativeLayout) view.findViewById(R.id.rl_user_fabu);
        rl_user_fabu.setOnClickListener(this);
        rl_user_address = (RelativeLayout) view.findViewById(R.id.rl_user_address);
        rl_user_address.setOnClickListener(this);
        rl_user_help = (RelativeLayout) view.findViewById(R.id.rl_user_help);
        rl_user_help.setOnClickListener(this);
        rl_user_yijian = (RelativeLayout) view.findViewById(R.id.rl_user_yijian);
        rl_user_yijian.setOnClickListener(this);
        rl_user_set = (RelativeLayout) view.findViewById(R.id.rl_user_set);
        rl_user_set.setOnClickListener(this);
        rl_user_shifuruzhu = (RelativeLayout) view.findViewById(R.id.rl_user_shifuruzhu);
        rl_user_shifuruzhu.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Cancels every pending count request tagged with this fragment, so no callback writes to
        // the views after the fragment is gone.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the profile branch uses this intent; the other rows build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_user_info:
                // An id of 0 is read as signed out, so this row opens password login instead of
                // the profile screen.
                if (UserModal.getInstance().getId() == 0 ) {
                    intent.setClass(activity, UserLoginPwdActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(activity, UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_collection:
                // The count request goes out before the screen opens, even when the user id is 0;
                // its answer updates collection_count later.
                myCollectionCount();
                //我的收藏
                startActivity(new Intent(getActivity(), UserCollectionActivity.class));
                break;
            case R.id.ll_history:
                // Same pattern as the collection row, but refreshing history_count.
                myHistoryCount();
                //浏览记录
                startActivity(new Intent(getActivity(), UserHistoryActivity.class));
                break;
            case R.id.rl_user_fabu:
                //发布管理
                startActivity(new Intent(getActivity(), UserFaBuActivity.class));
                break;
            case R.id.rl_user_address:
                //地址管理
                startActivity(new Intent(getActivity(), UserAddressActivity.class));
                break;
            case R.id.rl_user_help:
                //帮助中心
                startActivity(new Intent(getActivity(), UserHelpActivity.class));
                break;
            case R.id.rl_user_yijian:
                //意见反馈
                startActivity(new Intent(getActivity(), UserYiJianActivity.class));
                break;
            case R.id.rl_user_set:
                //设置中心
                startActivity(new Intent(getActivity(), UserSetActivity.class));
                break;
            case R.id.rl_user_shifuruzhu:
                Toast.makeText(getContext(), "请下载华修师傅app", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Fills the header from UserModal with the name, the avatar and both counts. It uses views
     * from initView, so it must run after onActivityCreated. With id 0 it returns without changing
     * anything.
     */
    public void setUserData() {
        LogUtils.d("setUserData " + UserModal.getInstance().getNick());
        UserModal um = UserModal.getInstance();
        if (um == null) {
            return;
        }
        if (um.getId() == 0) {
            return;
        }
        // Falls back to the phone number when the nick is null or empty. The "" + concatenation
        // turns a null phone into the text "null".
        if (um.getNick() == null || "".equals(um.getNick())) {
            me_name.setText("" + um.getPhone());
        } else {
            me_name.setText("" + um.getNick());
        }
        myHistoryCount();
        myCollectionCount();
        // Without a cover path the avatar is left as it was; both counts have already been
        // requested above.
        if (um.getCover() == null || um.getCover().equals("")) {
            return;
        }
        // The cover is a path appended to SERVER_FILE_HOST to form the image URL.
        Picasso.with(getContext())
                .load(Constant.SERVER_FILE_HOST + um.getCover())
                .into(me_touxiang);
    }

    private void myHistoryCount() {
        // POSTs user_id and token as parameters; the tag ties this request to the cancelTag call
        // in onDestroy.
        OkGo.post(Constant.SERVER_HOST + "/Api/History/getHistoryNumber")
                .tag(this)
                .params("user_id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        //成功回调
                        LogUtils.d("myHistoryCount 返回结果:" + s);
                        try {
                            JSONObject json_return = new JSONObject(s);
                            // The cast needs data to be a JSON string. A number such as 5 comes
                            // back as an Integer, so the cast throws and the catch leaves the
                            // count unchanged. An empty string also leaves it unchanged.
                            String data = (String) json_return.get("data");
                            if (data.length() == 0) {
                                return;
                            }
                            // Caps the shown value: "35" displays "20+" and "20" displays "20". A
                            // non-numeric string throws NumberFormatException, which is only
                            // printed.
                            if (Integer.parseInt(data) > 20) {
                                history_count.setText("20+");
                            } else {
                                history_count.setText(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are only logged, and history_count keeps its previous text.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.d("myHistoryCount 返回结果出错:" + e.getMessage());
                    }
                });
    }
    private void myCollectionCount() {
        OkGo.post(Constant.SERVER_HOST + "/Api/Collect/getCollectionNumber")
                .tag(this)
                .params("user_id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        //成功回调
                        LogUtils.d("myCollectionCount 返回结果:" + s);
                        try {
                            JSONObject json_return = new JSONObject(s);
                            // Same string-only rule as the history request, but the value is shown
                            // without a cap, so "35" displays "35".
                            String data = (String) json_return.get("data");
                            if (data.length() == 0) {
                                return;
                            }
                            collection_count.setText(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only logs the failure; collection_count keeps its previous text.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.d("myCollectionCount 返回结果出错:" + e.getMessage());
                    }
                });
    }
}
