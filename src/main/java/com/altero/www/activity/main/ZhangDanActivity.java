/*
 * Shows the bill for one order, built from the "id" and "price" extras, and pays it. The pay
 * button calls PayStandIn.pay with the id and the amount. Only when that returns true does it
 * start MainService with action "UserAction", method paySuccess and the order id, then disable
 * itself.
 */
package com.altero.www.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altero.pay.PayStandIn;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.service.MainService;

/**
 * 账单: the bill of order "id" for "price". Once paid, MainService reports it to the server.
 */
public class ZhangDanActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private TextView order_id, price, pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhangdan);
        BaseApplication.addDestoryActivity(this, "ZhangDanActivity");
        initTitle();
        // Both extras are final because the click listener captures them. A missing id shows as
        // 订单：null.
        final String id = getIntent().getStringExtra("id");
        final String money = getIntent().getStringExtra("price");
        order_id = findViewById(R.id.order_id);
        price = findViewById(R.id.price);
        pay = findViewById(R.id.pay);
        order_id.setText("订单：" + id);
        price.setText(money);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result returns early: the service is not started and the button stays
                // enabled, so the user can try again.
                if (!PayStandIn.pay(id, money)) {
                    Toast.makeText(ZhangDanActivity.this, "未支付", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(ZhangDanActivity.this, MainService.class);
                intent.setAction("UserAction");
                intent.putExtra("method", MainService.paySuccess);
                intent.putExtra("order_id", id);
                startService(intent);
                // Disabling the button after success stops a second tap from paying for the same
                // order and reporting it a second time.
                pay.setEnabled(false);
                Toast.makeText(ZhangDanActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhangDanActivity.this.finish();
            }
        });
        common_top_title.setText("账单");
    }
}
