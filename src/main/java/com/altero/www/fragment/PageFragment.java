/*
 * Lists the services of one menu category, whose id is fixed when the fragment is built through
 * newInstance. onCreate reads the id back from the arguments, and onCreateView inflates the
 * layout, binds the RecyclerView and posts the category query right away, so the list fills in
 * when the server answers. Each success builds a new FaBuModal list and passes it to an adapter
 * made on the first answer and reused after that. Requests carry the fragment as their tag and are
 * cancelled in onDestroy.
 */
package com.altero.www.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.altero.www.R;
import com.altero.www.adapter.RecyclerviewProductAdapter;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.MenuModal;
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

public class PageFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<FaBuModal>data;
    private RecyclerviewProductAdapter adapter;
    private Context mContext;
    /**
     * Set in onCreate, which runs before onCreateView, so the query started there always carries
     * it as class_id.
     */
    private  int menu_id;
    /**
     * Build this fragment through this factory. onCreate reads "menu_id" from the arguments and
     * fails when no arguments were set. The menu id is stored and later sent as class_id.
     */
    public static PageFragment newInstance(int menuId ){
        Bundle args = new Bundle();
        args.putInt("menu_id",menuId);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // If the bundle lacks the key, getInt yields 0, and 0 is then sent as class_id.
        menu_id =  bundle.getInt("menu_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  =inflater.inflate(R.layout.fragment_page,container,false);
        recyclerView = view.findViewById(R.id.recycle_news);
        // The query starts before the view is returned, and recyclerView is already bound, so the
        // callback can use it.
        findProductList();
        // The login check only warns: the request above has already gone out with user id 0.
        if (UserModal.getInstance().getId() == 0) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_LONG).show();
        }
        return view;
    }
    //根据menuid 查询列表
    private void findProductList(){
        // Only the per-category query runs here; findProductListByAll asks the recommendation
        // endpoint instead and sends no class_id.
        findProductListByMenuId();

    }


    /**
     * Fetches recommended services using only the token and user id. Items are parsed like the
     * category list, except that no per-item class object is read.
     */
    private void findProductListByAll(){

        OkGo.post(Constant.SERVER_HOST + "/Api/Service/getRecommendList")
                .tag(this)
                .params("token", UserModal.getInstance().getToken())
                .params("user_id", UserModal.getInstance().getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("findProductListByAll 返回结果s:" + s);

                        JSONObject object = null;
                        try{

                             object = new JSONObject(s);
                        }catch (JSONException e){
                            e.printStackTrace();

                        }
                        // An unparsable body returns early without touching the adapter, so the
                        // rows shown before remain.
                        if(object==null) return;
                        // A new list is built for each response rather than changing the one the
                        // adapter already holds.
                        List<FaBuModal> fabudata = new ArrayList<>();

                        try {

                            JSONArray array = object.getJSONArray("data");

                            LogUtils.d("data size:" + array.length());
                            for(int i = 0; i < array.length(); i++) {

                                FaBuModal fabu_modal = new Gson().fromJson(array.getString(i), FaBuModal.class);
                                LogUtils.d(" menu1 title:" + fabu_modal.getTitle());
                                fabudata.add(fabu_modal);
                            }
                        } catch (JSONException e) {
                            // An error stops the loop, and the items parsed before it are still
                            // shown.
                            e.printStackTrace();

                        }



                        // The first response creates and attaches the adapter; later ones replace
                        // its data and notify it.
                        if(adapter==null){
                            adapter = new RecyclerviewProductAdapter(getContext());
                            adapter.setdata(fabudata);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(adapter);
                        }else{
                            adapter.setdata(fabudata);
                            adapter.notifyDataSetChanged();

                        }


                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.d("返回结果出错:" + e.getMessage());
                    }
                });

    }

    //根据菜单id查询服务列表
    private void findProductListByMenuId() {

        OkGo.post(Constant.SERVER_HOST + "/Api/Service/getList")
                .tag(this)
                .params("token", UserModal.getInstance().getToken())
                .params("user_id", UserModal.getInstance().getId())
                .params("class_id", menu_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("findProductListByMenuId 返回结果s:" + s);

                        JSONObject object = null;
                        try{

                            object = new JSONObject(s);
                        }catch (JSONException e){
                            e.printStackTrace();

                        }
                        if(object==null) return;
                        List<FaBuModal> fabudata = new ArrayList<>();

                        try {

                            JSONArray array = object.getJSONArray("data");

                            LogUtils.d("data size:" + array.length());
                            for(int i = 0; i < array.length(); i++) {

                                FaBuModal fabu_modal = new Gson().fromJson(array.getString(i), FaBuModal.class);
                                LogUtils.d(" menu1 title:" + fabu_modal.getTitle());
                                JSONObject object1 = new JSONObject(array.getString(i));
                                // The item's "class" object is parsed into a MenuModal and
                                // attached; a missing "class" key throws JSONException and ends
                                // the loop at that item.
                                fabu_modal.setMenu(new Gson().fromJson(object1.getString("class"), MenuModal.class));


                                fabudata.add(fabu_modal);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                        if(adapter==null){
                            adapter = new RecyclerviewProductAdapter(getContext());
                            adapter.setdata(fabudata);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(adapter);
                        }else{
                            adapter.setdata(fabudata);
                            adapter.notifyDataSetChanged();
                            // After the notify, this branch attaches a new LinearLayoutManager and
                            // the adapter again, so both branches end in the same state.
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(adapter);
                        }


                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.d("返回结果出错:" + e.getMessage());
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels any request still tagged with this fragment, so no success callback runs against
        // a destroyed view.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
