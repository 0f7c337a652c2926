/*
 * onCreate binds the tab views, then creates or recovers the three tab fragments. It then
 * registers the receiver for loginSuccess and OrderCancelById, and starts MainService with the
 * initService method. Tab clicks go through showTab, which hides all three fragments and shows
 * one. The publish tab only starts FabuActivity. The receiver refreshes fragments and is
 * unregistered in onDestroy.
 */
package com.altero.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.altero.www.activity.main.FabuActivity;
import com.altero.www.fragment.FragmentMe;
import com.altero.www.fragment.FragmentOne;
import com.altero.www.fragment.FragmentOrder;
import com.altero.www.service.MainService;
import com.altero.www.utils.LogUtils;

/**
 * Launcher. A bottom bar switches between the home, order and "me" tabs; 发布 opens the publish
 * screen. It starts MainService to restore the stored user and refreshes the tabs on its
 * broadcasts.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tab_home;
    private TextView tab_fabu;
    private TextView tab_order;
    private TextView tab_me;

    private FragmentOne fragmentOne;
    private FragmentOrder fragmentOrder;
    private FragmentMe fragmentMe;

    /**
     * The receiver runs on the main thread and uses the fragment fields. onCreate sets those
     * fields before registering, so they are never null here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("MainActivity 收到广播:" + intent.getAction());
            // loginSuccess refreshes both the me tab and the order tab. OrderCancelById refreshes
            // only the order list.
            if ("loginSuccess".equals(intent.getAction())) {
                fragmentMe.setUserData();
                fragmentOrder.initData();
            } else if ("OrderCancelById".equals(intent.getAction())) {
                fragmentOrder.initData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views must be bound first, because initFragment ends with showTab, which reads the
        // tab fields.
        initView();
        initFragment();

        IntentFilter filter = new IntentFilter();
        filter.addAction("loginSuccess");
        filter.addAction("OrderCancelById");
        // MainService sends these to this package only; nothing outside the app needs to reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            // The flag overload exists only from API 33. Older devices use the two-argument call.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Restores the stored user; its loginSuccess broadcast fills the tabs.
        Intent intent = new Intent(this, MainService.class);
        intent.putExtra("method", MainService.initService);
        startService(intent);
    }

    private void initView() {
        tab_home = (TextView) findViewById(R.id.tab_home);
        tab_fabu = (TextView) findViewById(R.id.tab_fabu);
        tab_order = (TextView) findViewById(R.id.tab_order);
        tab_me = (TextView) findViewById(R.id.tab_me);
        tab_home.setOnClickListener(this);
        tab_fabu.setOnClickListener(this);
        tab_order.setOnClickListener(this);
        tab_me.setOnClickListener(this);
    }

    /**
     * All tabs are added at once and hidden or shown, so each keeps its views (which the
     * broadcasts write into) while another tab is in front.
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager has already restored the tagged
        // fragments. Looking them up again keeps a second set from being added.
        fragmentOne = (FragmentOne) fm.findFragmentByTag("one");
        fragmentOrder = (FragmentOrder) fm.findFragmentByTag("order");
        fragmentMe = (FragmentMe) fm.findFragmentByTag("me");
        // All three are added in one transaction, so checking one is enough to tell whether the
        // set exists.
        if (fragmentOne == null) {
            fragmentOne = new FragmentOne();
            fragmentOrder = new FragmentOrder();
            fragmentMe = new FragmentMe();
            fm.beginTransaction()
                    .add(R.id.main_content, fragmentOne, "one")
                    .add(R.id.main_content, fragmentOrder, "order")
                    .add(R.id.main_content, fragmentMe, "me")
                    .commitNow();
        }
        showTab(tab_home, fragmentOne);
    }

    private void showTab(TextView tab, Fragment fragment) {
        // Exactly one of the three tabs is marked selected. The publish tab is never selected.
        tab_home.setSelected(tab == tab_home);
        tab_order.setSelected(tab == tab_order);
        tab_me.setSelected(tab == tab_me);
        // Hiding all three and then showing one is correct whatever tab was in front before.
        // commitNow makes the switch take effect before the click handler returns.
        getSupportFragmentManager().beginTransaction()
                .hide(fragmentOne)
                .hide(fragmentOrder)
                .hide(fragmentMe)
                .show(fragment)
                .commitNow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                showTab(tab_home, fragmentOne);
                break;
            case R.id.tab_fabu:
                //发布服务
                startActivity(new Intent(this, FabuActivity.class));
                break;
            case R.id.tab_order:
                showTab(tab_order, fragmentOrder);
                // The order list never loads by itself.
                fragmentOrder.initData();
                break;
            case R.id.tab_me:
                showTab(tab_me, fragmentMe);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate. Skipping this would leak the receiver along
        // with this activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
