/*
 * Shows the signed-in user's orders in a list, filtered by one of five status tabs. Tapping a tab
 * moves the visible indicator under it, stores that tab's order_state code and calls
 * findOrderByStatus. That method empties the shared data list, cancels any request still tagged
 * with this fragment and posts a fresh query for the first page of orders. The success callback
 * turns each JSON order into an OrderModal with its service and shop attached, then hands the list
 * to an adapter built on the first answer. initView, run from onActivityCreated, must come before
 * any tab click or initData, because the first answer uses the RecyclerView it binds.
 */
package com.altero.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.altero.www.R;
import com.altero.www.activity.main.OrderDataActivity;
import com.altero.www.adapter.RecyclerviewOrderAdapter;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.OrderModal;
import com.altero.www.modal.ShopModal;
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
 * The fragment itself is the click listener of all five tab layouts and tells them apart by view
 * id in onClick.
 */
public class FragmentOrder extends Fragment implements View.OnClickListener{


    private RelativeLayout rl_search;
    private RecyclerView recyclerView;
    private Context mContext;
    /**
     * Created once and then cleared in place, never replaced, because the adapter and the click
     * callback both work on this same list object.
     */
    private List<OrderModal> data;
    /**
     * Null until the first successful response, then reused so the click callback is registered
     * only once.
     */
    private RecyclerviewOrderAdapter adapter;

    private LinearLayout lyQuanbu;
    private LinearLayout lyDaiqueren;
    private LinearLayout lyDaizhifu;
    private LinearLayout lyPingjia;
    private LinearLayout lyDaifuwu;

    private View vQuanbu;
    private View  vDaiqueren;
    private View vDaizhifu;
    private View vPingjia;
    private View vDaifuwu;

    /**
     * The order_state of the tab last picked; initData reads it, so a reload keeps the current tab
     * instead of going back to 0.
     */
    private int now_order_status = 0;//全部

    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab3,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        initView(getView());
        inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reloads the list for the tab last picked, which is the all-orders tab (0) until a tab is
     * clicked.
     */
    public void initData(){

        findOrderByStatus(now_order_status);
    }

    private void findOrderByStatus(int order_status) {

        if (data == null) {
            data = new ArrayList<>();
        }

        data.clear();
        // A request still pending for the tab shown before is cancelled, so its answer can't
        // refill the list.
        OkGo.getInstance().cancelTag(this);

        LogUtils.d("token set:" + (UserModal.getInstance().getToken() != null));
        // With no logged-in user (id 0) no request is sent, and the list stays empty after the
        // clear above.
        if(UserModal.getInstance().getId()==0){
            return;
        }

        // Only page 1 with size 50 is asked for, so at most 50 orders of the chosen state are
        // requested; for example the 待支付 tab sends order_state 4.
        OkGo.post(Constant.SERVER_HOST+"/Api/Order/getList")
                .tag(this)
                .params("user_id", UserModal.getInstance().getId())
                .params("token", UserModal.getInstance().getToken())
                .params("page", 1)
                .params("size", 50)
                .params("order_state", order_status)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("findOrderByStatus 返回结果s:" + s);
                        try {
                            JSONObject object = new JSONObject(s);

                            int code = (int) object.get("code");
                            // getJSONArray throws if "data" is missing or not an array, which
                            // jumps to the catch and leaves the list empty.
                            JSONArray array = object.getJSONArray("data");

                            LogUtils.d("data size:" + array.length());
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is parsed twice: once by Gson into the OrderModal,
                                // and once as a JSONObject so the nested service and shop can
                                // become their own models.
                                OrderModal order_modal = new Gson().fromJson(array.getString(i), OrderModal.class);
                                JSONObject object1 = new JSONObject(array.getString(i));
                                JSONObject object2 = new JSONObject(object1.getString("service"));
                                // The cover is read from the raw service object and set after the
                                // Gson conversion below, overriding whatever Gson put there.
                                String cover = object2.getString("cover");
                                FaBuModal faBuModal = new Gson().fromJson(object1.get("service").toString(), FaBuModal.class);
                                faBuModal.setCover(cover);
                                order_modal.setProductModal(faBuModal);
                                // A missing "shop" or "service" key throws JSONException and stops
                                // the loop; orders added before that point stay in the list.
                                order_modal.setShop(new Gson().fromJson(object1.get("shop").toString(),ShopModal.class));
                                data.add(order_modal);

                            }

                        } catch (JSONException e) {
                            // Parse errors are only printed, and control falls through, so the
                            // adapter still receives whatever was added before the failure.
                            e.printStackTrace();
                        }

                        LogUtils.d("data size:" + data.size());
                        // The layout manager, the adapter and its click callback are set up on the
                        // first success only; later answers just pass the refilled list along.
                        if (adapter == null) {
                            adapter = new RecyclerviewOrderAdapter(getContext());
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(adapter);
                            adapter.setOnCallBack(new RecyclerviewOrderAdapter.OnCallBack() {
                                @Override
                                public void onClick(String position) {
                                    // The adapter reports the position as a String, which is
                                    // parsed back to an int to index data, so it has to match the
                                    // order the list had in setData. The chosen OrderModal goes to
                                    // OrderDataActivity under the extra key "data".
                                    startActivity(new Intent(getActivity(), OrderDataActivity.class).putExtra("data", data.get(Integer.parseInt(position))));
                                }
                            });
                        }

                        adapter.setData(data);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Failures are only logged, with no retry and nothing shown to the user.
                        LogUtils.d("返回结果出错:" + e.getMessage());
                    }
                });
    }

    private void initView(View view){
        vQuanbu = view.findViewById(R.id.v_quanbu);
        vDaiqueren = view.findViewById(R.id.v_daiqueren);
        vDaizhifu = view.findViewById(R.id.v_daizhifu);
        vPingjia = view.findViewById(R.id.v_daipingjia);
        vDaifuwu = view.findViewById(R.id.v_daifuwu);

        lyQuanbu = view.findViewById(R.id.ly_quanbu);
        lyDaiqueren = view.findViewById(R.id.ly_daiqueren);
        lyDaizhifu = view.findViewById(R.id.ly_daizhifu);
        lyPingjia = view.findViewById(R.id.ly_daipingjia);
        lyDaifuwu = view.findViewById(R.id.ly_daifuwu);
        recyclerView = view.findViewById(R.id.recycle_order);

        lyQuanbu.setOnClickListener(this);
        lyDaiqueren.setOnClickListener(this);
        lyDaizhifu.setOnClickListener(this);
        lyPingjia.setOnClickListener(this);
        lyDaifuwu.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // Each case shows its own indicator, hides the other four, stores the tab's order_state
        // and refetches. The codes are: all 0, 待确认 1, 待服务 2, 待支付 4, 待评价 5. Clicking the current
        // tab again also refetches it.
        switch (view.getId()){
            case R.id.ly_quanbu://全部
                vQuanbu.setVisibility(View.VISIBLE);
                vDaiqueren.setVisibility(View.INVISIBLE);
                vDaifuwu.setVisibility(View.INVISIBLE);
                vDaizhifu.setVisibility(View.INVISIBLE);
                vPingjia.setVisibility(View.INVISIBLE);
                now_order_status = 0;
                findOrderByStatus(now_order_status);
                break;

            case R.id.ly_daiqueren://待确认
                vQuanbu.setVisibility(View.INVISIBLE);
                vDaiqueren.setVisibility(View.VISIBLE);
                vDaifuwu.setVisibility(View.INVISIBLE);
                vDaizhifu.setVisibility(View.INVISIBLE);
                vPingjia.setVisibility(View.INVISIBLE);
                now_order_status = 1;
                findOrderByStatus(now_order_status);
                break;

            case R.id.ly_daizhifu://待支付
                vQuanbu.setVisibility(View.INVISIBLE);
                vDaiqueren.setVisibility(View.INVISIBLE);
                vDaifuwu.setVisibility(View.INVISIBLE);
                vDaizhifu.setVisibility(View.VISIBLE);
                vPingjia.setVisibility(View.INVISIBLE);
                now_order_status = 4;
                findOrderByStatus(now_order_status);
                break;

            case R.id.ly_daipingjia://待评价
                vQuanbu.setVisibility(View.INVISIBLE);
                vDaiqueren.setVisibility(View.INVISIBLE);
                vDaifuwu.setVisibility(View.INVISIBLE);
                vDaizhifu.setVisibility(View.INVISIBLE);
                vPingjia.setVisibility(View.VISIBLE);
                now_order_status = 5;
                findOrderByStatus(now_order_status);
                break;

            case R.id.ly_daifuwu://待服务
                vQuanbu.setVisibility(View.INVISIBLE);
                vDaiqueren.setVisibility(View.INVISIBLE);
                vDaifuwu.setVisibility(View.VISIBLE);
                vDaizhifu.setVisibility(View.INVISIBLE);
                vPingjia.setVisibility(View.INVISIBLE);
                now_order_status = 2;
                findOrderByStatus(now_order_status);
                break;

                default:
                    break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtils.d("首页onstart");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {

        LogUtils.d("首页onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        LogUtils.d("首页onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this fragment so that no callback reaches its views after
        // it is destroyed.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
