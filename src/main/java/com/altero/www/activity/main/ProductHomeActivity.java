/*
 * Shows one service taken from the launching intent's "modal" extra: its title, price, an optional
 * sold count, its content text and a cover image that Picasso loads from the file host. All views
 * are filled once in onCreate and are never reloaded. The header's back area closes the screen.
 */
package com.altero.www.activity.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.modal.FaBuModal;
import com.altero.www.utils.Constant;

/**
 * 服务详情: the service passed as extra "modal".
 */
public class ProductHomeActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private ImageView product_image;
    private TextView product_name, product_price, product_sales, product_content;
    private FaBuModal modal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_home);
        // Registers this screen with BaseApplication under the key "ProductHomeActivity". Every
        // screen in this package does the same with its own name.
        BaseApplication.addDestoryActivity(this, "ProductHomeActivity");
        initTitle();
        product_image = findViewById(R.id.product_image);
        product_name = findViewById(R.id.product_name);
        product_price = findViewById(R.id.product_price);
        product_sales = findViewById(R.id.product_sales);
        product_content = findViewById(R.id.product_content);
        modal = (FaBuModal) getIntent().getSerializableExtra("modal");
        product_name.setText(modal.getTitle());
        product_price.setText(modal.getPrice());
        // With no sales value, the sold line keeps its layout text. A value of "12" shows as
        // 已售12单.
        if (modal.getSales() != null) {
            product_sales.setText("已售" + modal.getSales() + "单");
        }
        product_content.setText(modal.getContent());
        // A null cover and the literal text "null" both skip the load, so the file host is never
        // asked for a path ending in "null".
        if (modal.getCover() != null && !"null".equals(modal.getCover())) {
            Picasso.with(this).load(Constant.SERVER_FILE_HOST + modal.getCover()).into(product_image);
        }
    }

    /**
     * Wires the shared header: the back area finishes this activity, and the title is fixed text.
     */
    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductHomeActivity.this.finish();
            }
        });
        common_top_title.setText("服务详情");
    }
}
