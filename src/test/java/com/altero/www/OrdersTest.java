/*
 * Drives the launcher's orders tab, the order details screen, cancelling an order and paying a
 * bill against the in-process backend and its seeded orders. ordersTab signs in, opens the tab and
 * waits until the RecyclerView has laid out exactly the expected rows. row and rowText reach into
 * those rows by position and view id, and rowState folds a row's labels into one string so each
 * row is compared with a single assert. Actions that hand work to MainService only queue its
 * intent, so runService builds and starts that service by hand before the backend's data is
 * checked. PublishTest reuses ordersTab and row.
 */
package com.altero.www;

import static com.altero.www.AccountTest.text;
import static com.altero.www.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.pay.PayStandIn;
import com.altero.www.activity.main.OrderDataActivity;
import com.altero.www.activity.main.ZhangDanActivity;
import com.altero.www.chat.activity.ChatActivity;
import com.altero.www.service.MainService;
import com.altero.www.utils.Constant;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the orders tab, order details, cancelling an order and paying a bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // all five orders on screen
public class OrdersTest {
    @Rule public TestBackend backend = new TestBackend();

    /** Signs in, opens the launcher's 订单 tab and waits for its `rows` orders (全部). */
    static MainActivity ordersTab(TestBackend backend, int rows) {
        // The user is replaced before the launcher is created; signed out, the tab lists nothing,
        // as the first test shows.
        backend.signIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The activity and application shadows share this queue (the bill test's peeks rely on
        // it), so popping the launch service leaves runService and those peeks seeing only
        // services started later.
        shadowOf(main).getNextStartedService(); // MainService 20, started at launch
        main.findViewById(R.id.tab_order).performClick();
        showsRows(main, rows);
        return main;
    }

    static void showsRows(MainActivity main, int rows) {
        RecyclerView list = main.findViewById(R.id.recycle_order);
        // All three counts must match: the adapter count alone can be right before the list has
        // laid out its child views, and row() reads children by index. With rows 0 it passes once
        // any adapter with no items is set.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    static View row(MainActivity main, int i, int id) {
        View row = ((RecyclerView) main.findViewById(R.id.recycle_order)).getChildAt(i);
        // An id of 0 returns the row view itself, which lets a test tap the row outside its inner
        // layout.
        return id == 0 ? row : row.findViewById(id);
    }

    private static String rowText(MainActivity main, int i, int id) {
        return ((TextView) row(main, i, id)).getText().toString();
    }

    /** Status label, then each of 去支付-, close- and deposit-label: its text when visible, else "-". */
    private static String rowState(MainActivity main, int i) {
        StringBuilder s = new StringBuilder(rowText(main, i, R.id.order_status));
        for (int id : new int[] {R.id.tv_pay, R.id.tv_close, R.id.yufujing}) {
            // A hidden label contributes "-", so "待支付|去支付|-|-" reads: status 待支付, pay label shown,
            // close and deposit labels hidden.
            s.append('|').append(row(main, i, id).getVisibility() == View.VISIBLE ? rowText(main, i, id) : "-");
        }
        return s.toString();
    }

    private void runService(MainActivity from) {
        // Robolectric only records startService calls, so the next queued intent is built into a
        // real MainService and given one start command with start id 1; network work it begins
        // still has to be awaited.
        Robolectric.buildService(MainService.class, shadowOf(from.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
    }

    @Test
    public void statusTabsListTheOrdersOfEachState() {
        MainActivity signedOut = Robolectric.setupActivity(MainActivity.class);
        signedOut.findViewById(R.id.tab_order).performClick();
        // With the empty user the rule installs, the tab shows no rows.
        assertEquals(0, ((RecyclerView) signedOut.findViewById(R.id.recycle_order)).getChildCount());

        // The seed data is edited before the tab loads: the fifth order gets order_state 6, which
        // the rows below expect to show as 已完成 with a close label.
        backend.server.db.getAsJsonArray("orders").get(4).getAsJsonObject().addProperty("order_state", 6);
        // The second order's service loses its cover, which the 待确认 check further down relies on.
        backend.server.db.getAsJsonArray("orders").get(1).getAsJsonObject().getAsJsonObject("service").add("cover", JsonNull.INSTANCE);
        MainActivity main = ordersTab(backend, 5);
        // The deposit text is taken from the first row rather than spelled out, so the rows only
        // check where that label is shown.
        String deposit = rowText(main, 0, R.id.yufujing);
        assertEquals("待支付预定金|去支付|取消订单|" + deposit, rowState(main, 0));
        assertEquals("待确认|-|-|" + deposit, rowState(main, 1));
        assertEquals("待服务|-|-|" + deposit, rowState(main, 2));
        assertEquals("待支付|去支付|-|-", rowState(main, 3));
        assertEquals("已完成|-|关闭订单|-", rowState(main, 4));

        // Each status tab sends its own request; showsRows waits for the list to shrink to that
        // tab's single order.
        main.findViewById(R.id.ly_daizhifu).performClick();
        showsRows(main, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_daizhifu).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.v_quanbu).getVisibility());
        assertEquals("待支付|去支付|-|-", rowState(main, 0));
        // The picture must be loaded first, so the placeholder check below shows the no-cover row
        // clears the earlier image rather than merely not having loaded yet.
        await(() -> ((ImageView) row(main, 0, R.id.product_image)).getDrawable() instanceof BitmapDrawable);
        main.findViewById(R.id.ly_daiqueren).performClick();
        // Both tabs hold one order, so the switch is detected by the status text, not the row
        // count.
        await(() -> rowText(main, 0, R.id.order_status).equals("待确认"));
        assertEquals("待确认|-|-|" + deposit, rowState(main, 0));
        // That order's service has no cover: its row shows the placeholder, not the earlier picture.
        assertTrue(((ImageView) row(main, 0, R.id.product_image)).getDrawable() instanceof GradientDrawable);
        main.findViewById(R.id.ly_daifuwu).performClick();
        await(() -> rowText(main, 0, R.id.order_status).equals("待服务"));
        main.findViewById(R.id.ly_daipingjia).performClick();
        // 待评价 has no matching orders, so the list must end empty.
        showsRows(main, 0);
    }

    @Test
    public void tabsTappedBeforeTheirAnswersListOnlyTheLastTabsOrders() {
        backend.signIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Opening 订单 (全部), then 待支付 and 待确认, sends three requests before any answer is shown.
        main.findViewById(R.id.tab_order).performClick();
        // The three clicks run with no looper pass between them, so all three requests are in
        // flight before any answer is applied.
        main.findViewById(R.id.ly_daizhifu).performClick();
        main.findViewById(R.id.ly_daiqueren).performClick();
        // Waits until OkHttp has no running calls, then drains the main looper so every callback,
        // including those of the stale requests, has been delivered before the single 待确认 row is
        // checked.
        await(() -> OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        showsRows(main, 1);
        assertEquals("待确认", rowText(main, 0, R.id.order_status));
    }

    @Test
    public void tappingAnOrderShowsItsDetails() {
        MainActivity main = ordersTab(backend, 5);
        // ly_item_order is the row's middle part; HomeTest.next yields the OrderDataActivity the
        // tap started, and every expected field comes from the first seeded order.
        row(main, 0, R.id.ly_item_order).performClick();
        OrderDataActivity details = HomeTest.next(main, OrderDataActivity.class);
        assertEquals("待支付预定金", text(details, R.id.order_status));
        assertEquals("创建时间：2024-06-03", text(details, R.id.create_time));
        assertEquals("空调清洗保养", text(details, R.id.product_name));
        assertEquals("80.00", text(details, R.id.price));
        assertEquals("20.00", text(details, R.id.pay_price));
        assertEquals("2024-06-11 10:00", text(details, R.id.tv_time));
        assertEquals("浙江省杭州市余杭区 文一西路100号", text(details, R.id.tv_address));
        assertEquals("张三", text(details, R.id.name));
        assertEquals("HX20240601000001", text(details, R.id.order_number));
        // A tap on the row outside its middle part opens that order too.
        row(main, 1, 0).performClick();
        assertEquals("HX20240602000002", text(HomeTest.next(main, OrderDataActivity.class), R.id.order_number));
    }

    @Test
    public void detailsCallTheShopOnceAllowedAndOpenTheChat() {
        MainActivity main = ordersTab(backend, 5);
        row(main, 0, R.id.ly_item_order).performClick();
        OrderDataActivity details = HomeTest.next(main, OrderDataActivity.class);
        // Without CALL_PHONE the first tap only requests the permission; Robolectric records that
        // request as a started activity, which is discarded, and no call intent follows it.
        details.findViewById(R.id.call).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(details).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(details).getNextStartedActivity());
        // With the permission granted through the application shadow, the second tap starts
        // ACTION_CALL with the shop's number.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.call).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        // The chat intent carries the shop's target id and title, the shop app key constant and an
        // empty draft.
        details.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("shop_huaxiu", chat.getStringExtra("targetId"));
        assertEquals("华修家电维修中心", chat.getStringExtra("conv_title"));
        assertEquals(Constant.SHOP_APP_KEY, chat.getStringExtra("targetAppKey"));
        assertEquals("", chat.getStringExtra("draft"));

        // Opened without an order: chat and call do nothing.
        OrderDataActivity empty = Robolectric.setupActivity(OrderDataActivity.class);
        empty.findViewById(R.id.chat).performClick();
        empty.findViewById(R.id.call).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void cancelledOrderLeavesTheListAndTheBackend() {
        MainActivity main = ordersTab(backend, 5);
        // Closing the first order queues a MainService intent; running it removes the order from
        // the backend (5 orders become 4) and the reloaded list puts the former second row, 待确认,
        // on top.
        row(main, 0, R.id.tv_close).performClick();
        runService(main);
        showsRows(main, 4);
        assertEquals("待确认", rowText(main, 0, R.id.order_status));
        assertEquals(4, backend.server.db.getAsJsonArray("orders").size());
    }

    @Test
    public void billStaysUnpaidUntilThePaymentGoesThroughThenTheOrderMovesOn() {
        MainActivity main = ordersTab(backend, 5);
        // Filtering to 待支付 leaves one row, whose pay label opens the bill for order 4 at 120.00.
        main.findViewById(R.id.ly_daizhifu).performClick();
        showsRows(main, 1);
        row(main, 0, R.id.tv_pay).performClick();
        ZhangDanActivity bill = HomeTest.next(main, ZhangDanActivity.class);
        assertEquals("订单：4", text(bill, R.id.order_id));
        assertEquals("120.00", text(bill, R.id.price));
        bill.findViewById(R.id.pay).performClick();
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bill.getApplication()).peekNextStartedService());

        // The paid flag is static, so finally resets it even if the click throws; otherwise later
        // tests would start with payments succeeding.
        PayStandIn.setPaid(true);
        try {
            bill.findViewById(R.id.pay).performClick();
        } finally {
            PayStandIn.setPaid(false);
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The paySuccess intent passes the order id as a string extra.
        Intent paid = shadowOf(bill.getApplication()).peekNextStartedService();
        assertEquals(MainService.paySuccess, paid.getIntExtra("method", 0));
        assertEquals("4", paid.getStringExtra("order_id"));
        // runService starts the queued paySuccess intent; the backend updates the order
        // asynchronously, so its order_state is awaited, not asserted at once.
        runService(main);
        JsonObject order = backend.server.db.getAsJsonArray("orders").get(3).getAsJsonObject();
        await(() -> order.get("order_state").getAsInt() == 5);
    }
}
