/*
 * Shows a booking summary and takes payment for it. onCreate fills the service, address and date
 * views from intent extras, each only when that extra is present. It then wires the pay button,
 * which passes the service price to PayStandIn.pay and reports the boolean result in a toast.
 * Nothing is sent to MainService after a payment on this screen.
 */
package com.altero.www.activity.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altero.pay.PayStandIn;
import com.squareup.picasso.Picasso;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.UserAddressModal;
import com.altero.www.utils.Constant;

/**
 * 预约: the service passed as "fabu", with "address" and "date" when opened from FabuActivity, and
 * paying its deposit.
 */
public class YuYueActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private ImageView product_image;
    private TextView product_name, product_price, tv_address, tv_time, pay;
    private FaBuModal faBuModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyue);
        BaseApplication.addDestoryActivity(this, "YuYueActivity");
        initTitle();
        product_image = findViewById(R.id.product_image);
        product_name = findViewById(R.id.product_name);
        product_price = findViewById(R.id.product_price);
        tv_address = findViewById(R.id.tv_address);
        tv_time = findViewById(R.id.tv_time);
        pay = findViewById(R.id.pay);
        faBuModal = (FaBuModal) getIntent().getSerializableExtra("fabu");
        // Without a "fabu" extra, the name, price and image keep their layout content.
        if (faBuModal != null) {
            product_name.setText(faBuModal.getTitle());
            product_price.setText(faBuModal.getPrice());
            // A null cover and the literal text "null" both skip the image load.
            if (faBuModal.getCover() != null && !"null".equals(faBuModal.getCover())) {
                Picasso.with(this).load(Constant.SERVER_FILE_HOST + faBuModal.getCover()).into(product_image);
            }
        }
        // Only FabuActivity passes an address and a date; from an order they are absent.
        UserAddressModal address = (UserAddressModal) getIntent().getSerializableExtra("address");
        if (address != null) {
            // Two lines: the name and phone joined by a space, then the area and street address
            // joined by a space.
            tv_address.setText(address.getName() + " " + address.getPhone() + "\n"
                    + address.getArea() + " " + address.getAddress());
        }
        // A missing date leaves the time view with its layout text.
        if (getIntent().getStringExtra("date") != null) {
            tv_time.setText(getIntent().getStringExtra("date"));
        }
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order id is passed, so the first argument is always null here. The amount is
                // null when no service was passed.
                boolean paid = PayStandIn.pay(null, faBuModal == null ? null : faBuModal.getPrice());
                // The toast shows 支付成功 when the result is true and 未支付 when it is false. The
                // button stays enabled in both cases, so it can be tapped again.
                Toast.makeText(YuYueActivity.this, paid ? "支付成功" : "未支付", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuYueActivity.this.finish();
            }
        });
        common_top_title.setText("预约服务");
    }
}
