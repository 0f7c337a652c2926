/*
 * Shows the details of one order passed in the start intent and offers two actions on its shop.
 * onCreate wires the title bar and views, reads the OrderModal, then fills the views from the
 * order and its product. The chat row opens ChatActivity for the shop's messaging name, and the
 * call row asks for CALL_PHONE and dials the shop's phone once permission is granted. Each action
 * reads the shared modal field and only logs when the shop or its value is missing or empty.
 */
package com.altero.www.activity.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.chat.activity.ChatActivity;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.OrderModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;
import com.altero.www.utils.common;

/**
 *
 * 订单资料
 *
 */
public class OrderDataActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title,order_status,create_time,product_name,product_price;//头部 订单状态 订单创建时间 产品名称 产品价格
    private TextView price,pay_price,tv_time,tv_address,order_number;//订单价格 实付金额 服务时间 服务地址 订单编号
    private TextView name;//联系人
    private ImageView product_image;
    /**
     * The order shown; read by initViewData and by both click listeners, which each check it for
     * null.
     */
    private OrderModal modal;
    private LinearLayout chat;
    private LinearLayout call;
    private long lastClickTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdata);
        BaseApplication.addDestoryActivity(this,"OrderDataActivity");
        initTitle();
        initView();
        // Taken from the "data" extra. If it is null, initViewData leaves every view at its layout
        // default and chat and call do nothing.
        modal = (OrderModal)getIntent().getSerializableExtra("data");
        initViewData();
    }

    private void initView() {
        order_status = findViewById(R.id.order_status);
        create_time = findViewById(R.id.create_time);
        product_name = findViewById(R.id.product_name);
        product_price = findViewById(R.id.product_price);
        price = findViewById(R.id.price);
        pay_price = findViewById(R.id.pay_price);
        tv_time = findViewById(R.id.tv_time);
        tv_address = findViewById(R.id.tv_address);
        name = findViewById(R.id.name);
        order_number = findViewById(R.id.order_number);
        product_image = findViewById(R.id.product_image);
        chat = (LinearLayout)findViewById(R.id.chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only when the shop has a non-empty jmsg_name, which becomes targetId;
                // the shop name becomes the conversation title, sent with the shop app key and an
                // empty draft.
                if(modal != null && modal.getShop() != null &&
                        modal.getShop().getJmsg_name() != null &&
                        !"".equals(modal.getShop().getJmsg_name())){
                    LogUtils.d("shop不为空 jmsg_name:"+modal.getShop().getJmsg_name());
                    Intent intent = new Intent();
                    intent.putExtra("targetId", modal.getShop().getJmsg_name());
                    intent.putExtra("conv_title", modal.getShop().getName());
                    intent.putExtra("targetAppKey", Constant.SHOP_APP_KEY);
                    intent.putExtra("draft", "");
                    intent.setClass(OrderDataActivity.this, ChatActivity.class);
                    startActivity(intent);
                }else{
                    LogUtils.d("shop为空 jmsg_name");
                }
            }
        });
        call = (LinearLayout)findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(modal != null && modal.getShop() != null &&
                        modal.getShop().getPhone() != null &&
                        !"".equals(modal.getShop().getPhone())){
                    LogUtils.d("shop不为空 phone:"+modal.getShop().getPhone());
                    lastClickTime = System.currentTimeMillis();
                    // The permission request is shown on each tap, but this listener does not wait
                    // for the answer: while permission is not granted it returns, so the call
                    // starts on a later tap after the user allows it.
                    ActivityCompat.requestPermissions(OrderDataActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 139);
                    if (ActivityCompat.checkSelfPermission(
                            OrderDataActivity.this,
                            Manifest.permission.CALL_PHONE
                    )!= PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // ACTION_CALL dials straight away rather than opening the dialer, which is why
                    // the CALL_PHONE permission must be granted first.
                    Intent intent = new Intent(
                            Intent.ACTION_CALL, Uri.parse(
                            "tel:" + modal.getShop().getPhone()
                    )
                    );

                    if (ActivityCompat.checkSelfPermission(
                            OrderDataActivity.this,
                            Manifest.permission.CALL_PHONE
                    )!=PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }else{
                    LogUtils.d("shop为空 phone");
                }
            }
        });
    }


    private void initViewData() {
        if(modal == null) {
            return;
        }
        // The product supplies the title and cover, and the remaining fields come from the order
        // itself.
        FaBuModal faBuModal = modal.getProductModal();
        // create_time is in seconds, and multiplying by 1000L gives milliseconds in long
        // arithmetic, so a value such as 1,700,000,000 becomes 1,700,000,000,000 without int
        // overflow.
        create_time.setText("创建时间："+ common.getTimeDay(modal.getCreate_time()*1000L));
        product_name.setText(faBuModal.getTitle());
        product_price.setText(modal.getPay_price());
        // The cover is a path appended to SERVER_FILE_HOST; it is loaded only when it is non-null
        // and not the text "null", otherwise the image view keeps its layout image.
        if(faBuModal.getCover() != null && !"null".equals(faBuModal.getCover())){
            Picasso.with(this).load(Constant.SERVER_FILE_HOST+faBuModal.getCover())
                    .into(product_image);
        }
        price.setText(modal.getPrice());
        pay_price.setText(modal.getPay_price());
        tv_time.setText(modal.getService_time());
        tv_address.setText(modal.getAddress());
        name.setText(modal.getContact_name());
        order_number.setText(modal.getOrder_number());
        // Maps states 0 to 6 to labels: awaiting deposit, awaiting confirmation, awaiting service,
        // in service, awaiting payment, awaiting review and completed. Any other value sets no
        // label, leaving order_status at its layout text.
        switch (modal.getOrder_state()){
            case 0:
                order_status.setText("待支付预定金");
                break;
            case 1:
                order_status.setText("待确认");
                break;
            case 2:
                order_status.setText("待服务");
                break;
            case 3:
                order_status.setText("服务中");
                break;
            case 4:
                order_status.setText("待支付");
                break;
            case 5:
                order_status.setText("待评价");
                break;
            case 6:
                order_status.setText("已完成");
                break;
        }
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        // Back closes the screen without setting a result.
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        common_top_title.setText("订单详情");
    }
}
