/*
 * Screen for publishing a service request. The user picks a category and an address on other
 * screens, which send them back through onActivityResult, and may pick a date-time and up to nine
 * images. Selected images live in two structures kept in step: map holds the files, and
 * treeSetSort holds the same keys in sorted order. freshImage redraws the thumbnails from these
 * two after every add or delete. Submit checks the required fields and posts everything as one
 * multipart request. On success it opens YuYueActivity with the parsed result, the address and the
 * chosen time text.
 */
package com.altero.www.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.activity.user.UserAddressActivity;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.MenuModal;
import com.altero.www.modal.UserAddressModal;
import com.altero.www.modal.UserModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;
import com.altero.www.utils.common;
import com.altero.www.view.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the add-image view; every other view gets its own anonymous
 * listener in initView.
 */
public class FabuActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout common_top_back;
    private TextView common_top_title;

    private EditText title;
    private EditText content;

    private LinearLayout ll_image_upload1;
    private LinearLayout ll_image_upload2;
    private RelativeLayout rl_menu;// 服务分类
    private TextView tv_menu;// 服务分类

    private RelativeLayout rl_choose_time;// 选择时间
    private TextView tv_time;// 选择时间

    private RelativeLayout rl_address;// 联系地址
    private TextView tv_address;// 联系地址

    private MenuModal menuModal ;// 服务分类
    private UserAddressModal userAddressModal ;// 服务地址

    /**
     * Selected image files keyed by the number image_location gave them. Keys are never reused, so
     * deleting an image leaves a gap instead of renumbering the others. The map is created lazily
     * on the first add-image tap.
     */
    private Map<Integer,File> map ;
    private Button submit ;

    private Context mContext ;

    /**
     * Same keys as map, kept ascending so freshImage shows images in the order they were added.
     */
    private TreeSet<Integer> treeSetSort ;
    private ImagePicker imagePicker ;

    private ImageView image1 ;

    /**
     * Last key handed out; it starts at 0, so the first image gets key 1.
     */
    private int image_location ;

    /**
     * Time in ms of the last submit that got past the throttle; 0 means none yet.
     */
    private long clickTime = 0 ;// 点击事件间隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu);

        BaseApplication.addDestoryActivity(this,"FabuActivity");
        mContext = getApplicationContext();

        initTitle();
        initView();
    }

    /**
     * 初始化变量
     */
    private void initView(){
        title = (EditText) findViewById(R.id.title);
        content = (EditText) findViewById(R.id.content);
        ll_image_upload1 = (LinearLayout) findViewById(R.id.ll_image_upload1);
        ll_image_upload2 = (LinearLayout) findViewById(R.id.ll_image_upload2);
        image1 = (ImageView) findViewById(R.id.image1);
        image1.setOnClickListener(this);

        rl_choose_time = (RelativeLayout) findViewById(R.id.rl_choose_time);// 预约时间
        rl_choose_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthDayPicker();
            }
        });
        tv_time = (TextView) findViewById(R.id.tv_time);

        rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);// 服务分类
        rl_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FabuActivity.this, MenuSelectActivity.class);
                // onActivityResult matches on the result code, not this request code, so the
                // category screen must finish with result code 5 for the choice to be read.
                startActivityForResult(intent,5);
            }
        });
        tv_menu = (TextView) findViewById(R.id.tv_menu);// 服务分类

        tv_address = (TextView) findViewById(R.id.tv_address);// 联系地址
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FabuActivity.this, UserAddressActivity.class);
                intent.putExtra("from", "fabu");
                // As with the category screen, the address screen must finish with result code 20,
                // because that is what onActivityResult checks.
                startActivityForResult(intent,20);
            }
        });

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: category, title, content, address. The first one
                // missing shows a toast and stops. Time and images are optional.
                if (menuModal==null){
                    Toast.makeText(FabuActivity.this,"请选择服务分类",Toast.LENGTH_LONG).show();
                    return;
                }
                // Trimming makes whitespace-only input count as empty.
                if ("".equals(title.getText().toString().trim())){
                    Toast.makeText(FabuActivity.this,"请输入服务标题",Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(content.getText().toString().trim())){
                    Toast.makeText(FabuActivity.this,"请输入服务内容",Toast.LENGTH_LONG).show();
                    return;
                }
                if (userAddressModal==null) {
                    Toast.makeText(FabuActivity.this, "请选择服务地址", Toast.LENGTH_LONG).show();
                    return;
                }

                // Throttle: a tap within 2000 ms of the last accepted one is rejected. Example:
                // accepted at 10000, a tap at 11500 gives a gap of 1500 and is refused, while a
                // tap at 12100 is accepted and becomes the new clickTime. The time is recorded
                // before the request finishes, so after a failed post the user can resubmit once 2
                // s have passed.
                long currentTime = System.currentTimeMillis() ;
                if (clickTime>0 && currentTime-clickTime<2000){
                    Toast.makeText(mContext,"正在发布中，请稍后。。。",Toast.LENGTH_LONG).show();
                    return;
                }
                clickTime = currentTime ;
                // The model only gathers the form values, which are read back into the request
                // params below.
                final FaBuModal faBuModal = new FaBuModal();
                faBuModal.setUser_id(UserModal.getInstance().getId());
                faBuModal.setClass_id(menuModal.getId());
                faBuModal.setTitle(title.getText().toString().trim());
                faBuModal.setContent(content.getText().toString().trim());

                PostRequest request = OkGo.post(Constant.SERVER_HOST + "/Api/Service/add").tag(FabuActivity.this);
                request.params("token", UserModal.getInstance().getToken());
                request.params("user_id", faBuModal.getUser_id());
                request.params("class_id", faBuModal.getClass_id());
                request.params("title", faBuModal.getTitle());
                request.params("content", faBuModal.getContent());

                // map is null if the add-image view was never tapped. Each file goes under the
                // same name cover[], so the server receives a list. Its order follows HashMap
                // iteration of map.values(), not treeSetSort.
                if (map!=null){
                    for (File file : map.values()){
                        request.params("cover[]", file);
                        LogUtils.d("多文件上传 cover path:"+file.getAbsolutePath()+" name:"+file.getName());
                    }
                }

                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("Api/Service/add 返回结果s:"+s);
                        List<UserAddressModal> infodata = new ArrayList<>() ;
                        FaBuModal faBuModal = null ;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A code of 1 means success; any other code shows the server's msg and
                            // stops.
                            int code = (int) jsonObject.get("code");
                            if(code!=1) {
                                Toast.makeText(FabuActivity.this, (String) jsonObject.get("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Gson fills the model from the data object. Then cover is read from
                            // the same object as a string and set explicitly, overriding whatever
                            // Gson mapped for that field.
                            faBuModal = new Gson().fromJson(jsonObject.getString("data"), FaBuModal.class);
                            JSONObject jb = new JSONObject(jsonObject.getString("data"));
                            String cover = jb.getString("cover");
                            faBuModal.setCover(cover);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (faBuModal == null) {
                            return;
                        }
                        // Attaches the locally chosen category object, then passes the model, the
                        // address and whatever text tv_time currently shows. That text is the
                        // view's existing text if no time was picked.
                        faBuModal.setMenu(menuModal);
                        Intent intent = new Intent(FabuActivity.this,YuYueActivity.class);
                        intent.putExtra("fabu",faBuModal);
                        intent.putExtra("address",userAddressModal);
                        intent.putExtra("date",tv_time.getText().toString());
                        startActivity(intent);
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });
            }
        });
    }

    /**
     * 标题栏
     */
    private void initTitle(){
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);// 返回按钮
        common_top_title = (TextView) findViewById(R.id.common_top_title);//标题

        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FabuActivity.this.finish();
            }
        });

        common_top_title.setText("发布服务");
    }

    @Override
    public void onClick(View v) {
        // The map is created on first use. At 9 images the picker is refused; otherwise the picker
        // is reconfigured and opened with request code 200, which the image branch of
        // onActivityResult requires.
        if (v.getId()==R.id.image1){
            if (map==null){
                map = new HashMap<Integer, File>();
            }
            if (map.size()==9){
                Toast.makeText(FabuActivity.this,"最多上传9张图片",Toast.LENGTH_LONG).show();
                return;
            }
            initImagePicker();
            Intent intent = new Intent(FabuActivity.this,ImageGridActivity.class);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker(){
        // The picker is a shared instance and is reconfigured on every add. Multi mode is off,
        // which the crop comment says crop requires. Output is a 500×500 px crop.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setFocusWidth(500);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(500);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(500);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("resultCode: "+resultCode);
        // Branches are chosen by result code: 5 for category, 20 for address, and the picker's
        // RESULT_CODE_ITEMS for images. The image branch also requires request code 200.
        if(resultCode==5){
            LogUtils.d("从分类选择页面返回");
            if(data==null){
                LogUtils.d("data为空");
                return ;
            }
            // A missing extra sets menuModal to null, so submit will ask for a category again. The
            // label keeps its old text.
            menuModal = (MenuModal) data.getSerializableExtra("menu");
            if (menuModal==null)
                return ;
            tv_menu.setText(menuModal.getTitle());
        }
        else if(resultCode==20){
            userAddressModal = (UserAddressModal) data.getSerializableExtra("address");
            if (userAddressModal==null)
                return ;
            tv_address.setText(userAddressModal.getName());
        }
        else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
           // 选中图片
            if (data != null && requestCode == 200) {
                if (treeSetSort==null){
                    treeSetSort = new TreeSet<Integer>();
                }
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                // Remaining slots are 9 minus the images already held, and the loop takes the
                // smaller of that and the returned count. Example: with 7 held and 3 returned,
                // selSize is 2, so only the first two are added.
                int selSize = 9-map.size() ;// 还可以添加的数量
                if (images.size()>selSize){
                    selSize = selSize ;
                }else {
                    selSize = images.size();
                }
                for (int i=0;i<selSize;i++){
                    ImageItem item = images.get(i);
                    final File file = new File(item.path);
                    // Each new image gets the next key, added to both treeSetSort and map so
                    // freshImage finds it in both. The size check is a second guard that stops at
                    // 9.
                    image_location = image_location+1;
                    treeSetSort.add(image_location);
                    map.put(image_location,file);

                    if (map.size()==9){
                       break;
                    }

                    LogUtils.d("图片本地路径："+item.path);
                }
                // Rebuilds both thumbnail rows from the updated key set.
                freshImage();
            }
        }
    }

    /**
     * 创建带删除按钮的上传图片视图
     */
    private View createViewByUpload1(final int image_location,File path){
        // Inflates one thumbnail with a delete button. The parameter shadows the field and is
        // captured by the listener, so each button removes its own key from both map and
        // treeSetSort before redrawing. The image is loaded by Picasso and resized to 70×70.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.activity_fabu_image_upload, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);

        ImageView delete = (ImageView) view.findViewById(R.id.delete_image);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("click delete_image1 image_location:"+image_location);
                if (map.containsKey(image_location))
                    LogUtils.d("map 包含该图片");
                if (treeSetSort.contains(image_location))
                    LogUtils.d("treeSetSort 包含该图片");
                map.remove(image_location);
                treeSetSort.remove(image_location);
                freshImage();
            }
        });
        Picasso.with(this)
                .load(path)
                .resize(70, 70)
                .into(image);
        return view;
    }

    /**
     * Same as createViewByUpload1 apart from the log text; freshImage uses it for thumbnails after
     * the fourth.
     */
    private View createViewByUpload2(final int image_location,File path){
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.activity_fabu_image_upload, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);

        ImageView delete = (ImageView) view.findViewById(R.id.delete_image);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("click delete_image image_location:"+image_location);
                if (map.containsKey(image_location))
                    LogUtils.d("map 包含该图片");
                if (treeSetSort.contains(image_location))
                    LogUtils.d("treeSetSort 包含该图片");
                map.remove(image_location);
                treeSetSort.remove(image_location);
                freshImage();
            }
        });

        Picasso.with(this)
                .load(path)
                .resize(70, 70)
                .into(image);

        return view;
    }

    /**
     * 刷新图片
     */
    private void freshImage(){
        // Both rows are cleared and refilled on each call. Keys are walked in ascending order and
        // any key not in map is skipped. The first four go into row 1 and the rest into row 2,
        // which is made visible. Example: keys {1,2,3,5,6,7} put 1, 2, 3 and 5 in row 1, and 6 and
        // 7 in row 2.
        ll_image_upload1.removeAllViews();
        ll_image_upload2.removeAllViews();
        Iterator<Integer> iterator = treeSetSort.iterator();
        int i=0 ;
        LogUtils.d("treeSetSort size:"+treeSetSort.size()+" map size:"+map.size());
       while (iterator.hasNext()) {
           Integer key = iterator.next();
           if (!map.containsKey(key))
               continue;
           if (i < 4) {
               View view = createViewByUpload1(key, map.get(key));
               ll_image_upload1.addView(view);
           } else {
               ll_image_upload2.setVisibility(View.VISIBLE);
               View view = createViewByUpload2(key, map.get(key));
               ll_image_upload2.addView(view);
           }
           i++;
       }
    }

    /**
     * 选择日期时间
     */
    public void onYearMonthDayPicker() {
        // The current time string is split on "-", and its first four parts are read as year,
        // month, day and hour. The hour is only logged.
        String time = common.getNowTimeString();
        String times[] = time.split("-");
        int year = Integer.parseInt(times[0]);
        int month = Integer.parseInt(times[1]);
        int day = Integer.parseInt(times[2]);
        int hour = Integer.parseInt(times[3]);
        DateTimePicker picker = new DateTimePicker(this, 0);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        // Dates range from today to the last day of the following year, and times start at 00:00.
        picker.setDateRangeStart(year, month, day);
        picker.setDateRangeEnd(year+1, 12, 31);
        picker.setTimeRangeStart(0, 0);
        picker.setResetWhileWheel(false);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // Writes the pick as year-month-day, two spaces, then hour:minute. Submit later
                // passes this text to YuYueActivity unchanged.
                tv_time.setText(year+"-"+month+"-"+day+"  "+hour+":"+minute);
            }
        });
        LogUtils.d(year+"-"+month+"-"+day+"  "+hour);
        picker.show();
    }
}
