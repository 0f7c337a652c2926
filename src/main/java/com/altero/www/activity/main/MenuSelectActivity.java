/*
 * Lets the user pick a category from a list of top-level categories and a grid of the selected
 * category's children, and sends a tapped grid item back as the result. onCreate starts two POST
 * requests to the same getList endpoint. One builds each category with its "classes" children. The
 * other wraps every top-level item into an extra entry titled "热门", and whichever callback
 * finishes last still leaves that entry first in the shared list. ListAdapter reads that list
 * directly, first and lastView track the highlighted title, and requests are tagged with the
 * activity and cancelled in onDestroy.
 */
package com.altero.www.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.adapter.MenuPageRightAdapter;
import com.altero.www.modal.MenuModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSelectActivity extends AppCompatActivity {

    /**
     * Shared by the hot-list callback and the list row taps; whichever runs first creates it, and
     * later ones only give it new data, so the grid keeps one adapter.
     */
    private MenuPageRightAdapter gridAdapter;
    private GridView gridView;
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private ListView listView;
    private ListAdapter listAdapter;
    /**
     * Backing data for ListAdapter, which reads this field on every call, so callbacks change it
     * in place and then notify the adapter.
     */
    private List<MenuModal> list = new ArrayList();
    /**
     * Set when the hot request succeeds; the category callback checks it so that, if hot data
     * arrived first, it stays at index 0 after the list is rebuilt.
     */
    private MenuModal hot_modal;
    /**
     * Title view currently highlighted; it is unselected when another title is tapped so only one
     * stays selected.
     */
    private View lastView;
    /**
     * While true, the next row bound by getView is highlighted and becomes lastView.
     */
    private boolean first = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu_menu_select);
        BaseApplication.addDestoryActivity(this,"MenuSelectActivity");
        initTitle();
        initView();
        // Both requests run at once and their callbacks can arrive in either order; each callback
        // handles both orders.
        findMenuListByServer();
        initData();
    }

    private void initData() {
        findHotMenuListByServer();
    }

    private void findHotMenuListByServer() {
        PostRequest postRequest = OkGo.post(Constant.SERVER_HOST + "/Api/Class/getList");
        postRequest.tag(this);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("findHotMenuListByServer 返回结果s:"+s);
                JSONObject jsonObject = null;
                try{
                    // A body that is not JSON leaves jsonObject null, and the callback then
                    // returns without touching the UI.
                    jsonObject = new JSONObject(s);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(jsonObject == null){
                    return;
                }
                List<MenuModal> hot_list = new ArrayList<>();
                try {
                    // Every top-level item becomes a hot child; if "data" is missing or an item
                    // fails, the items parsed so far are kept and a hot entry is still built,
                    // possibly empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    LogUtils.d("data size:"+jsonArray.length());
                    for(int i = 0;i<jsonArray.length();i++){
                        MenuModal menu2 = new Gson().fromJson(jsonArray.getString(i),MenuModal.class);
                        hot_list.add(menu2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hot_modal = new MenuModal();
                hot_modal.setTitle("热门");
                hot_modal.setChild_list(hot_list);
                // Puts the hot entry in front of whatever the category request already stored: a
                // list [A, B] becomes [热门, A, B], and an empty list becomes [热门].
                List<MenuModal> list_temp = new ArrayList<>();
                list_temp.addAll(list);
                list.clear();
                list.add(hot_modal);
                list.addAll(list_temp);
                if(listAdapter == null){
                    listAdapter = new ListAdapter(MenuSelectActivity.this);
                    listView.setAdapter(listAdapter);
                }else{
                    listAdapter.notifyDataSetChanged();
                }
                // The grid is set to the hot children, replacing anything a row tap had put there.
                if(gridAdapter == null){
                    gridAdapter = new MenuPageRightAdapter(MenuSelectActivity.this,hot_modal.getChild_list());
                    gridView.setAdapter(gridAdapter);
                }else{
                    gridAdapter.setdata(hot_modal.getChild_list());
                    gridAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtils.d("返回结果出错:"+e.getMessage());
            }
        });
    }

    private void initView() {
        gridView = findViewById(R.id.menu_grid);
        listView = findViewById(R.id.lv_list);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Returns the tapped child from the grid adapter's current data, so it comes from
                // whichever category was shown last, under the key "menu" with result code 5.
                intent.putExtra("menu",gridAdapter.getData().get(position));
                MenuSelectActivity.this.setResult(5,intent);
                MenuSelectActivity.this.finish();
            }
        });
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        // Back closes without calling setResult, so the caller receives RESULT_CANCELED with no
        // data.
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        common_top_title.setText("选择分类");
    }


    private void findMenuListByServer() {
        PostRequest postRequest = OkGo.post(Constant.SERVER_HOST + "/Api/Class/getList");
        postRequest.tag(this);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("findMenuListByServer 返回结果s:"+s);
                JSONObject jsonObject = null;
                try{
                    jsonObject = new JSONObject(s);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(jsonObject == null){
                    return;
                }
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    LogUtils.d("data size:"+jsonArray.length());
                    List<MenuModal> list_all = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item is read twice: Gson maps its fields to MenuModal, and a
                        // JSONObject reads its "classes" array, which becomes child_list. An item
                        // without "classes" throws, which abandons the whole parse before list is
                        // touched, so the old list stays shown.
                        MenuModal menu1 = new Gson().fromJson(jsonArray.getString(i),MenuModal.class);
                        JSONObject jsonObject1 = new JSONObject(jsonArray.getString(i));
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("classes");
                        List<MenuModal> list2 = new ArrayList<>();
                        for(int j = 0; j < jsonArray1.length(); j++){
                            MenuModal menu2 = new Gson().fromJson(jsonArray1.getString(j),MenuModal.class);
                            list2.add(menu2);
                        }
                        menu1.setChild_list(list2);
                        LogUtils.d("menu1 child_list size:"+menu1.getChild_list().size() + " menu1 title:"+menu1.getTitle());
                        list_all.add(menu1);
                    }
                    if(list == null){
                        list = new ArrayList<>();
                    }
                    // Rebuilt from scratch, so a repeated response replaces the entries instead of
                    // adding to them; the hot entry, if already loaded, is kept at index 0.
                    list.clear();
                    if(hot_modal != null){
                        list.add(hot_modal);
                    }

                    list.addAll(list_all);
                    if(listAdapter == null){
                        listAdapter = new ListAdapter(MenuSelectActivity.this);
                        listView.setAdapter(listAdapter);
                    }else{
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtils.d("返回结果出错:"+e.getMessage());
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels any request still pending under this activity's tag before the activity is torn
        // down.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the highlight flag so the next row bound after the activity starts again is
        // highlighted.
        first = true;
    }

        /**
         * An inner, non-static class, so it reads the activity's list and its first and lastView
         * fields directly.
         */
        class ListAdapter extends BaseAdapter {

            private LayoutInflater mInflater;

            public ListAdapter(Context context){
                mInflater=LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public MenuModal getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; the activity's listeners work with positions, not ids.
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                ViewHolder holder = null;
                // Inflates a row only when no recycled view is offered, and stores its title view
                // in a ViewHolder tag so later binds skip the lookup.
                if(view == null){
                    holder=new ViewHolder();
                    view=mInflater.inflate(R.layout.activity_fabu_menu_select_list_item,null);
                    holder.tv_title=view.findViewById(R.id.tv_title);
                    view.setTag(holder);
                }else{
                    holder=(ViewHolder)view.getTag();
                }
                final MenuModal modal = list.get(position);
                holder.tv_title.setText(modal.getTitle());
                // Only the first row bound while first is true gets highlighted; later binds leave
                // selection to taps.
                if(first){
                    holder.tv_title.setSelected(true);
                    lastView = holder.tv_title;
                    first = false;
                }
                // A new listener is set on every bind so that it captures the modal for this
                // position, even on a recycled view.
                holder.tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unselects the previous title so that only the tapped one stays
                        // highlighted.
                        if(lastView != null){
                            lastView.setSelected(false);
                        }
                        v.setSelected(true);
                        lastView = v;
                        LogUtils.d("child_list size:"+modal.getChild_list().size());
                        // Switches the grid to the tapped category's children.
                        if(gridAdapter == null) {
                            gridAdapter = new MenuPageRightAdapter(MenuSelectActivity.this, modal.getChild_list());
                            gridView.setAdapter(gridAdapter);
                        }else{
                            gridAdapter.setdata(modal.getChild_list());
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return view;
            }

            public class ViewHolder{
                public TextView tv_title;
            }
        }
}
