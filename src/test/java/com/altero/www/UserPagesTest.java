/*
 * Covers the me tab's secondary screens against the seeded backend: sending feedback, the
 * collection, history and own-publish lists with their counts, row reuse for items lacking data,
 * and the static text pages. Screens are opened through AccountTest's helpers. List screens are
 * measured and laid out by hand so their rows exist, and a tap on the first row must start
 * ProductHomeActivity with that row's item.
 */
package com.altero.www;

import static com.altero.www.AccountTest.meTab;
import static com.altero.www.AccountTest.open;
import static com.altero.www.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.www.activity.main.ProductHomeActivity;
import com.altero.www.activity.user.UserCollectionActivity;
import com.altero.www.activity.user.UserFaBuActivity;
import com.altero.www.activity.user.UserHelpActivity;
import com.altero.www.activity.user.UserHistoryActivity;
import com.altero.www.activity.user.UserSetAboutUsActivity;
import com.altero.www.activity.user.UserSetActivity;
import com.altero.www.activity.user.UserSetPrivacyPolicyActivity;
import com.altero.www.activity.user.UserShiFuRuZhuActivity;
import com.altero.www.activity.user.UserYiJianActivity;
import com.altero.www.modal.FaBuModal;
import com.altero.www.service.MainService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 6 jobs 5-7: feedback, the lists and counts, the static pages. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void feedbackIsStoredWithChosenType() {
        backend.signIn();
        UserYiJianActivity yijian = open(meTab(), R.id.rl_user_yijian, UserYiJianActivity.class).get();
        // wt_text3 picks the third feedback type, expected back as type_id 3 with its label.
        yijian.findViewById(R.id.wt_text3).performClick();
        yijian.findViewById(R.id.wt_button).performClick();
        // Submitting without content only toasts and stores nothing.
        assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) yijian.findViewById(R.id.wt_neirong)).setText("希望增加夜间上门");
        ((EditText) yijian.findViewById(R.id.wt_haoma)).setText("13800000000");
        yijian.findViewById(R.id.wt_button).performClick();
        // The screen finishes only after the submission succeeds, so the stored entry can be read
        // once it is finishing.
        TestBackend.await(yijian::isFinishing);
        JsonObject stored = backend.server.db.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals(3, stored.get("type_id").getAsInt());
        assertEquals("新功能建议", stored.get("type").getAsString());
        assertEquals("希望增加夜间上门", stored.get("content").getAsString());
    }

    /** Waits for the screen's list, lays it out, and returns the titles; taps the first card. */
    private static String listAndTapFirst(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.my_recyclerview);
        TestBackend.await(() -> list.getAdapter() != null);
        // Measuring and laying out at a fixed 480 by 2000 px makes the list create its row views,
        // which getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each title is followed by ';', so two rows give "A;B;" and the first title is the
            // part before the first ';'.
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.product_name)).getText()).append(';');
        }
        list.getChildAt(0).findViewById(R.id.ll_product).performClick();
        // The detail screen's start is taken from the application's started-activity queue.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductHomeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(titles.toString().split(";")[0], ((FaBuModal) detail.getSerializableExtra("modal")).getTitle());
        return titles.toString();
    }

    @Test
    public void listsAndCountsFromMeTab() {
        // A user without an avatar still gets the counts.
        backend.signIn().setCover(null);
        MainActivity main = meTab();
        // MainService's loginSuccess command is run by hand; the counts load asynchronously and
        // are awaited.
        AccountTest.runService(new Intent(main, MainService.class).putExtra("method", MainService.loginSuccess));
        TestBackend.await(() -> text(main, R.id.history_count).equals("3") && text(main, R.id.collection_count).equals("2"));

        // Each list's titles follow the seeded collection, history and published services in list
        // order.
        assertEquals("空调加氟;日常保洁3小时;", listAndTapFirst(open(main, R.id.ll_collection, UserCollectionActivity.class).get()));
        assertEquals("空调清洗保养;冰箱不制冷维修;日常保洁3小时;", listAndTapFirst(open(main, R.id.ll_history, UserHistoryActivity.class).get()));
        assertEquals("客厅插座没电;", listAndTapFirst(open(main, R.id.rl_user_fabu, UserFaBuActivity.class).get()));
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void historyRowReusedForAnItemWithoutCoverOrSalesShowsNeither() {
        backend.signIn();
        JsonArray history = backend.server.db.getAsJsonArray("history");
        // Six copies of the first entry give nine history items; the ninth (index 8) loses its
        // service's cover and sales, and on the 240dp screen it can only appear in a recycled row.
        for (int i = 0; i < 6; i++) history.add(history.get(0).deepCopy());
        JsonObject bare = history.get(8).getAsJsonObject().getAsJsonObject("service");
        bare.remove("cover");
        bare.remove("sales");
        View row = lastRowAfterScrolling(Robolectric.setupActivity(UserHistoryActivity.class).findViewById(R.id.my_recyclerview));
        // The reused row must show empty sales and the placeholder drawable, not what the recycled
        // row showed before.
        assertEquals("", ((TextView) row.findViewById(R.id.product_sales)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.product_image)).getDrawable() instanceof GradientDrawable);
    }

    /** Scrolls the list row by row to its end, each row's picture loaded, and returns the last row. */
    static View lastRowAfterScrolling(RecyclerView list) {
        // Every step waits for the top row's picture to load before scrolling one row height, so
        // each row view has shown a BitmapDrawable before it is recycled.
        TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        int last = list.getAdapter().getItemCount() - 1;
        for (int i = 0; i < last; i++) {
            ImageView shown = list.getChildAt(0).findViewById(R.id.product_image);
            TestBackend.await(() -> shown.getDrawable() instanceof BitmapDrawable);
            list.scrollBy(0, list.getChildAt(0).getHeight());
        }
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(last) != null);
        // A further 300 ms of polling keeps the looper running, so a picture load still pending
        // for the last row lands before it is checked.
        long later = System.currentTimeMillis() + 300;
        TestBackend.await(() -> System.currentTimeMillis() > later);
        return list.findViewHolderForAdapterPosition(last).itemView;
    }

    /** True when some TextView under v shows the given text. */
    private static boolean shows(View v, String text) {
        // Checks the view itself before its children, depth first, and stops at the first match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void staticPagesShowTheirText() {
        MainActivity main = meTab();
        UserHelpActivity help = open(main, R.id.rl_user_help, UserHelpActivity.class).get();
        assertEquals("帮助中心", text(help, R.id.common_top_title));
        assertTrue(shows(help.getWindow().getDecorView(), help.getString(R.string.help_text)));

        UserSetActivity set = open(main, R.id.rl_user_set, UserSetActivity.class).get();
        UserSetPrivacyPolicyActivity privacy = open(set, R.id.rl_yinsi, UserSetPrivacyPolicyActivity.class).get();
        assertTrue(shows(privacy.getWindow().getDecorView(), privacy.getString(R.string.privacy_text)));
        UserSetAboutUsActivity about = open(set, R.id.rl_aboutus, UserSetAboutUsActivity.class).get();
        assertEquals("1.0", text(about, R.id.tv_now_version));

        // The me tab's shifuruzhu entry only toasts, so its activity is set up directly to check
        // its page.
        main.findViewById(R.id.rl_user_shifuruzhu).performClick();
        assertEquals("请下载华修师傅app", ShadowToast.getTextOfLatestToast());
        UserShiFuRuZhuActivity ruzhu = Robolectric.setupActivity(UserShiFuRuZhuActivity.class);
        assertEquals("师傅入驻", text(ruzhu, R.id.common_top_title));
        assertTrue(shows(ruzhu.getWindow().getDecorView(), ruzhu.getString(R.string.shifuruzhu_text)));
    }
}
