/*
 * Shows a home tab with an auto-rotating image banner and up to five menu blocks, each with up to
 * four child slots, all loaded from the server. Once the view exists, onActivityCreated binds the
 * views, starts a single-thread scheduler and sends two POST requests. Their callbacks fill
 * menuModal1 to 5 and bannerList, then repaint through initMenuView and initBanner. ViewPageTask
 * advances currentItem on the scheduler thread and hands the page change to mHandler, while the
 * pager's listener writes back any page the user picks, so both threads share currentItem. Taps on
 * a block or a child slot open RePairActivity with the matching MenuModal under the key "menu".
 */
package com.altero.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.altero.www.R;
import com.altero.www.activity.main.RePairActivity;
import com.altero.www.modal.BannerModal;
import com.altero.www.modal.MenuModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for the five block cards and the twenty child slots, and tells
 * them apart by view id in onClick.
 */
public class FragmentOne extends Fragment implements View.OnClickListener {

    /**
     * Banner pager. It has no adapter until the first non-empty banner list arrives for the
     * current view.
     */
    private ViewPager mViewPager;
    private List<View> dots;
    private View view;
    private int oldPosition = 0;
    /**
     * Index of the banner page to show next. The page listener writes it, and ViewPageTask reads
     * and writes it on the scheduler thread, hence volatile so that each thread sees the other's
     * writes.
     */
    private volatile int currentItem;
    private Context mContext;

    LayoutInflater inflater;

    /**
     * The five block cards. A tap on one passes that whole block's MenuModal to RePairActivity.
     */
    private RelativeLayout rl_menu1,rl_menu2,rl_menu3,rl_menu4,rl_menu5, rl_search;
    /**
     * Child slot containers, four per block, matched in onClick to child index 0 to 3 of that
     * block.
     */
    private RelativeLayout menu1_item1,menu1_item2,menu1_item3,menu1_item4;
    private RelativeLayout menu2_item1,menu2_item2,menu2_item3,menu2_item4;
    private RelativeLayout menu3_item1,menu3_item2,menu3_item3,menu3_item4;
    private RelativeLayout menu4_item1,menu4_item2,menu4_item3,menu4_item4;
    private RelativeLayout menu5_item1,menu5_item2,menu5_item3,menu5_item4;
    private TextView tv_city;
    /**
     * Icon and text views painted by initMenuView. Block icons are resized to 180 by 180 and slot
     * icons to 50 by 50.
     */
    private ImageView menu1_image,menu1_item1_image,menu1_item2_image,menu1_item3_image,menu1_item4_image;
    private TextView menu1_title,menu1_item1_text,menu1_item2_text,menu1_item3_text,menu1_item4_text;
    private ImageView menu2_image,menu2_item1_image,menu2_item2_image,menu2_item3_image,menu2_item4_image;
    private TextView menu2_title,menu2_item1_text,menu2_item2_text,menu2_item3_text,menu2_item4_text;
    private ImageView menu3_image,menu3_item1_image,menu3_item2_image,menu3_item3_image,menu3_item4_image;
    private TextView menu3_title,menu3_item1_text,menu3_item2_text,menu3_item3_text,menu3_item4_text;
    private ImageView menu4_image,menu4_item1_image,menu4_item2_image,menu4_item3_image,menu4_item4_image;
    private TextView menu4_title,menu4_item1_text,menu4_item2_text,menu4_item3_text,menu4_item4_text;
    private ImageView menu5_image,menu5_item1_image,menu5_item2_image,menu5_item3_image,menu5_item4_image;
    private TextView menu5_title,menu5_item1_text,menu5_item2_text,menu5_item3_text,menu5_item4_text;

    /**
     * Entries 0 to 4 of the menu response, each with its parsed child list. They belong to the
     * fragment rather than the view, so onActivityCreated does not reset them, and a new view
     * keeps an earlier load's data until it is overwritten.
     */
    private MenuModal menuModal1;
    private MenuModal menuModal2;
    private MenuModal menuModal3;
    private MenuModal menuModal4;
    private MenuModal menuModal5;

    ImageView img_moren_bannar;

    /**
     * Created in initView (again in onStart after an onStop) and shut down in onStop or onDestroy,
     * whichever runs first.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * 图片轮播视图
     */
    private List<BannerModal> bannerList;
    /**
     * Pages of the banner pager, one ImageView per banner. ViewPagerAdapter reads this list
     * directly, so the list must be non-null whenever the adapter is set.
     */
    private List<ImageView> images;
    /**
     * Null until initBanner first has banners for the current view. Whether it is set decides
     * between setAdapter and notifyDataSetChanged.
     */
    private ViewPagerAdapter adapter;



    /**
     * Only inflates the tab layout, passing false so the container does the attaching. All lookups
     * wait for onActivityCreated, when getView returns this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.tab1,container,false);
    }

    /**
     * Runs after onCreateView, so getView returns the inflated layout here. Views are bound before
     * either request is sent because both response handlers paint into fields that initView sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext=getContext();
        view=getView();
        inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recreated view has a new pager, so the banner pages and their adapter start afresh.
        images=null;
        adapter=null;
        initView();
        // The two requests run independently. Either may answer first, and if one fails the
        // other's part of the screen is still filled.
        findMenuListByServer();
        findBannerListByServer();

    }


    /**
     * Looks up every view the fragment paints or listens to, and starts the banner timer. Each
     * lookup result is used without a null check, so every id must exist in the tab layout.
     */
    private void initView() {
        //实例化控件
        mViewPager= (ViewPager) view.findViewById(R.id.vp);
        //绑定回调
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            //页面选择响应函数
            @Override
            public void onPageSelected(int position) {
                oldPosition=position;
                currentItem=position;
            }

            //滚动状态改变响应函数
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            //当前页面滚动响应函数
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

        });
        //定时自动切换轮播图片
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first step comes after 6 seconds, then 6 seconds from the end of each run to the
        // start of the next. Runs that happen before any banners arrive return at once.
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPageTask(), 6, 6,
                TimeUnit.SECONDS);



        tv_city=view.findViewById(R.id.tv_city);

        // The block cards here, and the child slots further down, all route taps to onClick on
        // this fragment.
        rl_menu1=view.findViewById(R.id.rl_menu1);
        rl_menu2=view.findViewById(R.id.rl_menu2);
        rl_menu3=view.findViewById(R.id.rl_menu3);
        rl_menu4=view.findViewById(R.id.rl_menu4);
        rl_menu5=view.findViewById(R.id.rl_menu5);
        rl_menu1.setOnClickListener(this);
        rl_menu2.setOnClickListener(this);
        rl_menu3.setOnClickListener(this);
        rl_menu4.setOnClickListener(this);
        rl_menu5.setOnClickListener(this);
        // Block 1's icon, title and four slot image and text pairs. Blocks 2 to 5 follow the same
        // pattern with their own ids.
        menu1_image=view.findViewById(R.id.menu1_image);
        menu1_title=view.findViewById(R.id.menu1_title);
        menu1_item1_image=view.findViewById(R.id.menu1_item1_image);
        menu1_item2_image=view.findViewById(R.id.menu1_item2_image);
        menu1_item3_image=view.findViewById(R.id.menu1_item3_image);
        menu1_item4_image=view.findViewById(R.id.menu1_item4_image);
        menu1_item1_text=view.findViewById(R.id.menu1_item1_text);
        menu1_item2_text=view.findViewById(R.id.menu1_item2_text);
        menu1_item3_text=view.findViewById(R.id.menu1_item3_text);
        menu1_item4_text=view.findViewById(R.id.menu1_item4_text);

        menu2_image=view.findViewById(R.id.menu2_image);
        menu2_title=view.findViewById(R.id.menu2_title);
        menu2_item1_image=view.findViewById(R.id.menu2_item1_image);
        menu2_item2_image=view.findViewById(R.id.menu2_item2_image);
        menu2_item3_image=view.findViewById(R.id.menu2_item3_image);
        menu2_item4_image=view.findViewById(R.id.menu2_item4_image);
        menu2_item1_text=view.findViewById(R.id.menu2_item1_text);
        menu2_item2_text=view.findViewById(R.id.menu2_item2_text);
        menu2_item3_text=view.findViewById(R.id.menu2_item3_text);
        menu2_item4_text=view.findViewById(R.id.menu2_item4_text);

        menu3_image=view.findViewById(R.id.menu3_image);
        menu3_title=view.findViewById(R.id.menu3_title);
        menu3_item1_image=view.findViewById(R.id.menu3_item1_image);
        menu3_item2_image=view.findViewById(R.id.menu3_item2_image);
        menu3_item3_image=view.findViewById(R.id.menu3_item3_image);
        menu3_item4_image=view.findViewById(R.id.menu3_item4_image);
        menu3_item1_text=view.findViewById(R.id.menu3_item1_text);
        menu3_item2_text=view.findViewById(R.id.menu3_item2_text);
        menu3_item3_text=view.findViewById(R.id.menu3_item3_text);
        menu3_item4_text=view.findViewById(R.id.menu3_item4_text);

        menu4_image=view.findViewById(R.id.menu4_image);
        menu4_title=view.findViewById(R.id.menu4_title);
        menu4_item1_image=view.findViewById(R.id.menu4_item1_image);
        menu4_item2_image=view.findViewById(R.id.menu4_item2_image);
        menu4_item3_image=view.findViewById(R.id.menu4_item3_image);
        menu4_item4_image=view.findViewById(R.id.menu4_item4_image);
        menu4_item1_text=view.findViewById(R.id.menu4_item1_text);
        menu4_item2_text=view.findViewById(R.id.menu4_item2_text);
        menu4_item3_text=view.findViewById(R.id.menu4_item3_text);
        menu4_item4_text=view.findViewById(R.id.menu4_item4_text);

        menu5_image=view.findViewById(R.id.menu5_image);
        menu5_title=view.findViewById(R.id.menu5_title);
        menu5_item1_image=view.findViewById(R.id.menu5_item1_image);
        menu5_item2_image=view.findViewById(R.id.menu5_item2_image);
        menu5_item3_image=view.findViewById(R.id.menu5_item3_image);
        menu5_item4_image=view.findViewById(R.id.menu5_item4_image);
        menu5_item1_text=view.findViewById(R.id.menu5_item1_text);
        menu5_item2_text=view.findViewById(R.id.menu5_item2_text);
        menu5_item3_text=view.findViewById(R.id.menu5_item3_text);
        menu5_item4_text=view.findViewById(R.id.menu5_item4_text);

        // The slot containers receive the taps. The image and text views inside them only display.
        menu1_item1=view.findViewById(R.id.menu1_item1);
        menu1_item1.setOnClickListener(this);
        menu1_item2=view.findViewById(R.id.menu1_item2);
        menu1_item2.setOnClickListener(this);
        menu1_item3=view.findViewById(R.id.menu1_item3);
        menu1_item3.setOnClickListener(this);
        menu1_item4=view.findViewById(R.id.menu1_item4);
        menu1_item4.setOnClickListener(this);

        menu2_item1=view.findViewById(R.id.menu2_item1);
        menu2_item1.setOnClickListener(this);
        menu2_item2=view.findViewById(R.id.menu2_item2);
        menu2_item2.setOnClickListener(this);
        menu2_item3=view.findViewById(R.id.menu2_item3);
        menu2_item3.setOnClickListener(this);
        menu2_item4=view.findViewById(R.id.menu2_item4);
        menu2_item4.setOnClickListener(this);

        menu3_item1=view.findViewById(R.id.menu3_item1);
        menu3_item1.setOnClickListener(this);
        menu3_item2=view.findViewById(R.id.menu3_item2);
        menu3_item2.setOnClickListener(this);
        menu3_item3=view.findViewById(R.id.menu3_item3);
        menu3_item3.setOnClickListener(this);
        menu3_item4=view.findViewById(R.id.menu3_item4);
        menu3_item4.setOnClickListener(this);

        menu4_item1=view.findViewById(R.id.menu4_item1);
        menu4_item1.setOnClickListener(this);
        menu4_item2=view.findViewById(R.id.menu4_item2);
        menu4_item2.setOnClickListener(this);
        menu4_item3=view.findViewById(R.id.menu4_item3);
        menu4_item3.setOnClickListener(this);
        menu4_item4=view.findViewById(R.id.menu4_item4);
        menu4_item4.setOnClickListener(this);

        menu5_item1=view.findViewById(R.id.menu5_item1);
        menu5_item1.setOnClickListener(this);
        menu5_item2=view.findViewById(R.id.menu5_item2);
        menu5_item2.setOnClickListener(this);
        menu5_item3=view.findViewById(R.id.menu5_item3);
        menu5_item3.setOnClickListener(this);
        menu5_item4=view.findViewById(R.id.menu5_item4);
        menu5_item4.setOnClickListener(this);
    }

    /**
     * Paints blocks in order from 1 to 5 and returns at the first block whose modal is still null,
     * so a later block is never painted while an earlier one is missing. It repaints from block 1
     * on every call. For a response with three entries, the third call paints blocks 1 to 3 and
     * stops at menuModal4, unless that field still holds data from an earlier load.
     */
    private void initMenuView(){
        if(menuModal1==null){
            return;
        }
        // Icon paths are relative, so the file host is put in front of each one.
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                menuModal1.getIcon()).resize(180,180).into(menu1_image);
        menu1_title.setText(menuModal1.getTitle());
        // Slots are filled only up to the child count. With two children, slots 1 and 2 are set
        // and slots 3 and 4 keep whatever they showed before. Children past the fourth are not
        // shown.
        List<MenuModal> temp=menuModal1.getChild_list();
        if(temp!=null&&temp.size()>0){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(0).getIcon()).resize(50,50).into(menu1_item1_image);
            menu1_item1_text.setText(temp.get(0).getTitle());
        }
        // Each check requires the size to be greater than the slot's index, which also keeps the
        // get call inside the list.
        if(temp!=null&&temp.size()>1){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(1).getIcon()).resize(50,50).into(menu1_item2_image);
            menu1_item2_text.setText(temp.get(1).getTitle());
        }
        if(temp!=null&&temp.size()>2){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(2).getIcon()).resize(50,50).into(menu1_item3_image);
            menu1_item3_text.setText(temp.get(2).getTitle());
        }
        if(temp!=null&&temp.size()>3){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(3).getIcon()).resize(50,50).into(menu1_item4_image);
            menu1_item4_text.setText(temp.get(3).getTitle());
        }

        // Block 2 and each later block repeat block 1's steps with their own views and their own
        // early return.
        if(menuModal2==null){
            return;
        }
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                menuModal2.getIcon()).resize(180,180).into(menu2_image);
        menu2_title.setText(menuModal2.getTitle());
        temp=menuModal2.getChild_list();
        if(temp!=null&&temp.size()>0){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(0).getIcon()).resize(50,50).into(menu2_item1_image);
           menu2_item1_text.setText(temp.get(0).getTitle());
        }
        if(temp!=null&&temp.size()>1){
          Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(1).getIcon()).resize(50,50).into(menu2_item2_image);
            menu2_item2_text.setText(temp.get(1).getTitle());
        }
        if(temp!=null&&temp.size()>2){
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(2).getIcon()).resize(50,50).into(menu2_item3_image);
           menu2_item3_text.setText(temp.get(2).getTitle());
        }
        if(temp!=null&&temp.size()>3){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(3).getIcon()).resize(50,50).into(menu2_item4_image);
            menu2_item4_text.setText(temp.get(3).getTitle());
        }

        if(menuModal3==null){
            return;
        }
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                menuModal3.getIcon()).resize(180,180).into(menu3_image);
        menu3_title.setText(menuModal3.getTitle());
        temp=menuModal3.getChild_list();
        if(temp!=null&&temp.size()>0){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(0).getIcon()).resize(50,50).into(menu3_item1_image);
            menu3_item1_text.setText(temp.get(0).getTitle());
        }
        if(temp!=null&&temp.size()>1){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(1).getIcon()).resize(50,50).into(menu3_item2_image);
            menu3_item2_text.setText(temp.get(1).getTitle());
        }
        if(temp!=null&&temp.size()>2){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(2).getIcon()).resize(50,50).into(menu3_item3_image);
            menu3_item3_text.setText(temp.get(2).getTitle());
        }if(temp!=null&&temp.size()>3){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(3).getIcon()).resize(50,50).into(menu3_item4_image);
            menu3_item4_text.setText(temp.get(3).getTitle());
        }

        if(menuModal4==null){
            return;
        }
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                menuModal4.getIcon()).resize(180,180).into(menu4_image);
        menu4_title.setText(menuModal4.getTitle());
        temp=menuModal4.getChild_list();
        if(temp!=null&&temp.size()>0){
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                temp.get(0).getIcon()).resize(50,50).into(menu4_item1_image);
        menu4_item1_text.setText(temp.get(0).getTitle());
        }
        if(temp!=null&&temp.size()>1){
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                temp.get(1).getIcon()).resize(50,50).into(menu4_item2_image);
        menu4_item2_text.setText(temp.get(1).getTitle());
        }
        if(temp!=null&&temp.size()>2){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(2).getIcon()).resize(50,50).into(menu4_item3_image);
            menu4_item3_text.setText(temp.get(2).getTitle());
        }if(temp!=null&&temp.size()>3){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(3).getIcon()).resize(50,50).into(menu4_item4_image);
            menu4_item4_text.setText(temp.get(3).getTitle());
        }

        if(menuModal5==null){
            return;
        }
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                menuModal5.getIcon()).resize(180,180).into(menu5_image);
        menu5_title.setText(menuModal5.getTitle());
        temp=menuModal5.getChild_list();
        if(temp!=null&&temp.size()>0){
        Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                temp.get(0).getIcon()).resize(50,50).into(menu5_item1_image);
        menu5_item1_text.setText(temp.get(0).getTitle());
        }
        if(temp!=null&&temp.size()>1){
         Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                temp.get(1).getIcon()).resize(50,50).into(menu5_item2_image);
        menu5_item2_text.setText(temp.get(1).getTitle());
        }
        if(temp!=null&&temp.size()>2){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(2).getIcon()).resize(50,50).into(menu5_item3_image);
            menu5_item3_text.setText(temp.get(2).getTitle());
        }
        if(temp!=null&&temp.size()>3){
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    temp.get(3).getIcon()).resize(50,50).into(menu5_item4_image);
            menu5_item4_text.setText(temp.get(3).getTitle());
        }
    }

    /**
     * Created without a looper argument, so it is bound to the thread that constructs the
     * fragment. ViewPageTask posts here so that the pager is touched on that thread and not on the
     * scheduler thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored. The shared currentItem is read when the message is
            // delivered, so a swipe in between wins over the value the task just wrote.
            mViewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * Uses each ImageView itself as the page key. instantiateItem adds and returns it, and
     * isViewFromObject matches by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The page count comes from images, not from bannerList, and is read again after
            // notifyDataSetChanged.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page's view from the pager. The ImageView stays in images, so the same
            // view can be added again later.
            container.removeView(images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt ImageView for this position. No view is inflated here.
            container.addView(images.get(position));
            return images.get(position);
        }
    }

    /**
     * Requests the menu tree and stores the first five entries of data in menuModal1 to 5, each
     * with its classes array turned into a child list. The request is tagged with this fragment so
     * onDestroy can cancel it.
     */
    private void findMenuListByServer() {
        OkGo.post(Constant.SERVER_HOST+ "/Api/Class/getList")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("返回结果s:"+s);
                        JSONObject jsonObject=null;
                        // A body that is not a JSON object is logged and dropped, and the menu
                        // fields stay as they were.
                        try {
                            jsonObject = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(jsonObject==null)
                            return;
                        try {
                            // getJSONArray throws if data is missing or is not an array, and the
                            // catch below then ends all parsing.
                            JSONArray jarr = jsonObject.getJSONArray("data");
                            LogUtils.d("data size:"+jarr.length());
                            // Entries past the fifth match no branch of the if chain, but
                            // initMenuView still runs for each of them.
                            for (int i = 0 ; i < jarr.length() ; i++){
                                if(i==0){
                                    // Gson builds the entry, then the same entry string is parsed
                                    // again to read its classes array. That array is converted
                                    // element by element into MenuModal children and set as the
                                    // child list. A missing classes key throws after the modal is
                                    // already assigned, which skips setChild_list, the repaint and
                                    // all later entries.
                                    menuModal1=new Gson().fromJson(jarr.getString(i), MenuModal.class);
                                    JSONArray jarrChild=new JSONObject(jarr.getString(i)).getJSONArray("classes");
                                    List<MenuModal> child_list=new ArrayList<>();
                                    for(int j=0;j<jarrChild.length();j++){
                                        child_list.add(new Gson().fromJson(jarrChild.getString(j), MenuModal.class));
                                    }
                                    menuModal1.setChild_list(child_list);
                                    LogUtils.d("menu1 child_list size:"+menuModal1.getChild_list().size()
                                    +" menu1 title:"+menuModal1.getTitle());
                                }
                                else if(i==1){
                                    menuModal2=new Gson().fromJson(jarr.getString(i), MenuModal.class);
                                    JSONArray jarrChild=new JSONObject(jarr.getString(i)).getJSONArray("classes");
                                    List<MenuModal> child_list=new ArrayList<>();
                                    for(int j=0;j<jarrChild.length();j++){
                                        child_list.add(new Gson().fromJson(jarrChild.getString(j), MenuModal.class));
                                    }
                                    menuModal2.setChild_list(child_list);
                                }
                                else if(i==2){
                                    menuModal3=new Gson().fromJson(jarr.getString(i), MenuModal.class);
                                    JSONArray jarrChild=new JSONObject(jarr.getString(i)).getJSONArray("classes");
                                    List<MenuModal> child_list=new ArrayList<>();
                                    for(int j=0;j<jarrChild.length();j++){
                                        child_list.add(new Gson().fromJson(jarrChild.getString(j), MenuModal.class));
                                    }
                                    menuModal3.setChild_list(child_list);
                                }
                                else if(i==3){
                                    menuModal4=new Gson().fromJson(jarr.getString(i), MenuModal.class);
                                    JSONArray jarrChild=new JSONObject(jarr.getString(i)).getJSONArray("classes");
                                    List<MenuModal> child_list=new ArrayList<>();
                                    for(int j=0;j<jarrChild.length();j++){
                                        child_list.add(new Gson().fromJson(jarrChild.getString(j), MenuModal.class));
                                    }
                                    menuModal4.setChild_list(child_list);
                                }
                                else if(i==4){
                                    menuModal5=new Gson().fromJson(jarr.getString(i), MenuModal.class);
                                    JSONArray jarrChild=new JSONObject(jarr.getString(i)).getJSONArray("classes");
                                    List<MenuModal> child_list=new ArrayList<>();
                                    for(int j=0;j<jarrChild.length();j++){
                                        child_list.add(new Gson().fromJson(jarrChild.getString(j), MenuModal.class));
                                    }
                                    menuModal5.setChild_list(child_list);
                                }
                                // Called after each entry, so blocks appear one by one. With five
                                // entries it runs five times, and only the fifth call paints all
                                // five blocks.
                                initMenuView();

                            }
                        } catch (JSONException e) {
                            // Entries parsed before the failing one stay assigned, and those
                            // already repainted stay painted.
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

    /**
     * Requests the banner list, rebuilds bannerList from its data array and hands it to
     * initBanner. It is tagged with this fragment like the menu request.
     */
    private void findBannerListByServer() {
        OkGo.post(Constant.SERVER_HOST+ "/Api/Banner/getList")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("findBannerListByServer 返回结果s:"+s);
                        JSONObject jsonObject=null;
                        try {
                            jsonObject = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An unparsable body returns before bannerList is touched, so the previous
                        // list, and the modulus ViewPageTask uses, stay as they were.
                        if(jsonObject==null)
                            return;

                        // A fresh list replaces the old one on every parsable response, even if
                        // data then turns out to be missing.
                        bannerList=new ArrayList<>();
                        try {
                            JSONArray jarr = jsonObject.getJSONArray("data");
                            LogUtils.d("data size:"+jarr.length());
                            for (int i = 0 ; i < jarr.length() ; i++){
                                // Each element is parsed on its own into a BannerModal.
                                bannerList.add(new Gson().fromJson(jarr.getString(i), BannerModal.class));

                            }
                        } catch (JSONException e) {
                            // A failure partway through keeps the banners parsed so far.
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure. initBanner itself returns when the list
                        // is empty.
                        initBanner();

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.d("返回结果出错:"+e.getMessage());

                    }
                });
    }

    /**
     * Builds one ImageView page per banner and loads its cover through Picasso. It then attaches a
     * new adapter or refreshes the existing one.
     */
    private void initBanner() {
        LogUtils.d("initBanner");
        // With no banners, the pager and images are left unchanged.
        if(bannerList==null||bannerList.size()==0) {
            return;
        }
        // The list is created once per view and kept. Each call appends one new ImageView per
        // banner to it, and the adapter's page count is its size.
        if(images==null)
        images=new ArrayList<>();

        for (int i = 0; i < bannerList.size(); i++) {
            BannerModal banner = bannerList.get(i);
            LogUtils.d("显示图片："+banner.getCover());
            // Created with the activity as context. Picasso loads the cover asynchronously, so a
            // page can show empty until its image arrives.
            ImageView img=new ImageView(getActivity());
            // Cover paths are relative and get the file host put in front of them.
            Picasso.with(getContext()).load(Constant.SERVER_FILE_HOST+
                    banner.getCover()).into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            images.add(img);
        }

        // The adapter is set on the view's first successful load only; later loads just tell the
        // existing adapter that the list changed.
        if(adapter==null) {
            adapter=new ViewPagerAdapter();
            mViewPager.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();

    }

    /**
     * Builds one intent for RePairActivity and fills its "menu" extra according to the view id.
     * Block cards pass the block's MenuModal as it is loaded, while child slots first check that
     * their child exists. Only views registered in initView reach here, and each of them has a
     * case.
     */
    @Override
    public void onClick(View view) {

        Intent intent=new Intent(mContext,RePairActivity.class);
        switch (view.getId()){
            case R.id.rl_menu1:
                intent.putExtra("menu",menuModal1);
                break;
            case R.id.rl_menu2:
                intent.putExtra("menu",menuModal2);
                break;
            case R.id.rl_menu3:
                intent.putExtra("menu",menuModal3);
                break;
            case R.id.rl_menu4:
                intent.putExtra("menu",menuModal4);
                break;
            case R.id.rl_menu5:
                intent.putExtra("menu",menuModal5);
                break;

            // The size check matches the slot number, so a tap on an unfilled slot, or on any slot
            // before its block has loaded, returns before any activity starts. For example, item3
            // needs at least 3 children.
            case R.id.menu1_item1:
                // A tap on a slot whose child is absent, or on any slot before its block has
                // loaded, returns here before an activity starts. For example, a slot 3 tap needs
                // at least 3 children.
                if(menuModal1==null||menuModal1.getChild_list()==null)
                    return;
                if(menuModal1.getChild_list().size()<1)
                    return;
                intent.putExtra("menu",menuModal1.getChild_list().get(0));
                break;
            case R.id.menu1_item2:
                if(menuModal1==null||menuModal1.getChild_list()==null)
                    return;
                if(menuModal1.getChild_list().size()<2)
                    return;
                intent.putExtra("menu",menuModal1.getChild_list().get(1));
                break;
            case R.id.menu1_item3:
                if(menuModal1==null||menuModal1.getChild_list()==null)
                    return;
                if(menuModal1.getChild_list().size()<3)
                    return;
                intent.putExtra("menu",menuModal1.getChild_list().get(2));
                break;
            case R.id.menu1_item4:
                if(menuModal1==null||menuModal1.getChild_list()==null)
                    return;
                if(menuModal1.getChild_list().size()<4)
                    return;
                intent.putExtra("menu",menuModal1.getChild_list().get(3));
                break;
            case R.id.menu2_item1:
                if(menuModal2==null||menuModal2.getChild_list()==null)
                    return;
                if(menuModal2.getChild_list().size()<1)
                    return;
                intent.putExtra("menu",menuModal2.getChild_list().get(0));
                break;
            case R.id.menu2_item2:
                if(menuModal2==null||menuModal2.getChild_list()==null)
                    return;
                if(menuModal2.getChild_list().size()<2)
                    return;
                intent.putExtra("menu",menuModal2.getChild_list().get(1));
                break;
            case R.id.menu2_item3:
                if(menuModal2==null||menuModal2.getChild_list()==null)
                    return;
                if(menuModal2.getChild_list().size()<3)
                    return;
                intent.putExtra("menu",menuModal2.getChild_list().get(2));
                break;
            case R.id.menu2_item4:
                if(menuModal2==null||menuModal2.getChild_list()==null)
                    return;
                if(menuModal2.getChild_list().size()<4)
                    return;
                intent.putExtra("menu",menuModal2.getChild_list().get(3));
                break;
            case R.id.menu3_item1:
                if(menuModal3==null||menuModal3.getChild_list()==null)
                    return;
                if(menuModal3.getChild_list().size()<1)
                    return;
                intent.putExtra("menu",menuModal3.getChild_list().get(0));
                break;
            case R.id.menu3_item2:
                if(menuModal3==null||menuModal3.getChild_list()==null)
                    return;
                if(menuModal3.getChild_list().size()<2)
                    return;
                intent.putExtra("menu",menuModal3.getChild_list().get(1));
                break;
            case R.id.menu3_item3:
                if(menuModal3==null||menuModal3.getChild_list()==null)
                    return;
                if(menuModal3.getChild_list().size()<3)
                    return;
                intent.putExtra("menu",menuModal3.getChild_list().get(2));
                break;
            case R.id.menu3_item4:
                if(menuModal3==null||menuModal3.getChild_list()==null)
                    return;
                if(menuModal3.getChild_list().size()<4)
                    return;
                intent.putExtra("menu",menuModal3.getChild_list().get(3));
                break;
            case R.id.menu4_item1:
                if(menuModal4==null||menuModal4.getChild_list()==null)
                    return;
                if(menuModal4.getChild_list().size()<1)
                    return;
                intent.putExtra("menu",menuModal4.getChild_list().get(0));
                break;
            case R.id.menu4_item2:
                if(menuModal4==null||menuModal4.getChild_list()==null)
                    return;
                if(menuModal4.getChild_list().size()<2)
                    return;
                intent.putExtra("menu",menuModal4.getChild_list().get(1));
                break;
            case R.id.menu4_item3:
                if(menuModal4==null||menuModal4.getChild_list()==null)
                    return;
                if(menuModal4.getChild_list().size()<3)
                    return;
                intent.putExtra("menu",menuModal4.getChild_list().get(2));
                break;
            case R.id.menu4_item4:
                if(menuModal4==null||menuModal4.getChild_list()==null)
                    return;
                if(menuModal4.getChild_list().size()<4)
                    return;
                intent.putExtra("menu",menuModal4.getChild_list().get(3));
                break;
            case R.id.menu5_item1:
                if(menuModal5==null||menuModal5.getChild_list()==null)
                    return;
                if(menuModal5.getChild_list().size()<1)
                    return;
                intent.putExtra("menu",menuModal5.getChild_list().get(0));
                break;
            case R.id.menu5_item2:
                if(menuModal5==null||menuModal5.getChild_list()==null)
                    return;
                if(menuModal5.getChild_list().size()<2)
                    return;
                intent.putExtra("menu",menuModal5.getChild_list().get(1));
                break;
            case R.id.menu5_item3:
                if(menuModal5==null||menuModal5.getChild_list()==null)
                    return;
                if(menuModal5.getChild_list().size()<3)
                    return;
                intent.putExtra("menu",menuModal5.getChild_list().get(2));
                break;
            case R.id.menu5_item4:
                if(menuModal5==null||menuModal5.getChild_list()==null)
                    return;
                if(menuModal5.getChild_list().size()<4)
                    return;
                intent.putExtra("menu",menuModal5.getChild_list().get(3));
                break;
        }
        // Reached by every case that did not return, so each tap starts at most one activity.
        startActivity(intent);
    }


    /**
     * On the first start, the scheduler made in initView is still set, so no second one is
     * created. After onStop has cleared it, a new scheduler resumes the rotation from the stored
     * currentItem.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(scheduledExecutorService==null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleWithFixedDelay(new ViewPageTask(), 6, 6, TimeUnit.SECONDS);
        }

        LogUtils.d("首页onstart");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtils.d("首页onStop");
        if(scheduledExecutorService!=null) {
            // Shutting down cancels the periodic task, so no page changes are posted while the
            // fragment is stopped.
            scheduledExecutorService.shutdown();
            // Clearing the field is what tells onStart to build a new scheduler.
            scheduledExecutorService = null;
        }
        super.onStop();

    }

    @Override
    public void onResume() {
        LogUtils.d("首页onResume");
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Answers of the menu and banner requests that have not arrived are dropped.
        OkGo.getInstance().cancelTag(this);
        // onStop normally runs first and has already cleared the scheduler, in which case this
        // check skips the shutdown.
        if(scheduledExecutorService!=null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        super.onDestroy();
    }

    /**
     * 利用线程池定时执行动画轮播
     */
    private class ViewPageTask implements Runnable {

        @Override
        public void run() {
            // Guards the modulus below against a zero divisor until banners have loaded.
            if (bannerList == null || bannerList.size() == 0)
                return;
            // Wraps past the last banner: with three banners and currentItem 2, (2 + 1) % 3 gives
            // 0, which is the first page again.
            currentItem = (currentItem + 1) % bannerList.size();
            // Only a signal is sent. The pager call itself runs on mHandler's thread.
            mHandler.sendEmptyMessage(0);
        }
    }


}
