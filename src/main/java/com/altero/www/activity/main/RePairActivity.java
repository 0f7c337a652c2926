/*
 * Builds a pager of category pages from the "menu" extra. The extra is read before initTitle and
 * initView, because both depend on it: initTitle sets the title from it, and initView builds the
 * page list. The list passed to MyFragmentPagerAdapter holds either the category's children or the
 * category itself. Without the extra, the title keeps its layout text.
 */
package com.altero.www.activity.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.adapter.MyFragmentPagerAdapter;
import com.altero.www.modal.MenuModal;

import java.util.ArrayList;
import java.util.List;

/**
 * Services of one category: one page per child category, or a single page for the category itself
 * when it has no children.
 */
public class RePairActivity extends AppCompatActivity {
    private RelativeLayout common_top_back;
    private TextView common_top_title;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter adapter;
    private MenuModal menuModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        BaseApplication.addDestoryActivity(this, "RePairActivity");
        // Null when the home tab was tapped before its categories loaded; the pager stays empty.
        menuModal = (MenuModal) getIntent().getSerializableExtra("menu");
        initTitle();
        initView();
    }

    /**
     * Example: a category with three children gives three pages in child order. A category whose
     * child list is null or empty gives one page, for itself.
     */
    private void initView() {
        List<MenuModal> list = new ArrayList<>();
        if (menuModal != null) {
            if (menuModal.getChild_list() != null && menuModal.getChild_list().size() > 0) {
                list.addAll(menuModal.getChild_list());
            } else {
                list.add(menuModal);
            }
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this);
        // setData must come before setAdapter, because the pager reads getCount at once.
        adapter.setData(list);
        viewPager.setAdapter(adapter);
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RePairActivity.this.finish();
            }
        });
        // This check is needed because menuModal may be null. In that case no title is set.
        if (menuModal != null) {
            common_top_title.setText(menuModal.getTitle());
        }
    }
}
