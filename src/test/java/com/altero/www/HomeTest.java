/*
 * Tests the home tab, the RePairActivity service pages that a category opens, and the
 * ProductHomeActivity details, over a TestBackend rule and its services data. The home tab fills
 * its categories and banners from the backend asynchronously, so every check after a launch waits
 * through await, and next builds the screen that a click started with its real intent. Further
 * tests cover the banner carousel after a stop and restart and after the fragment's view is
 * rebuilt, requests still pending when the home screen dies before its answers, and a recycled
 * service row whose service has no cover or sales.
 */
package com.altero.www;

import static com.altero.www.AccountTest.text;
import static com.altero.www.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.www.activity.main.ProductHomeActivity;
import com.altero.www.activity.main.RePairActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 3: the home tab, a category's service pages and a service's details. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public TestBackend backend = new TestBackend();

    /** The activity `from` started last, asserted to be `cls`, created with its real intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Unlike AccountTest.open, the caller has already done the click; this only checks and
        // builds the screen it started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private ActivityController<MainActivity> home() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting on the fifth category title ensures the category answer has arrived and the tab
        // is drawn from it.
        await(() -> "家具安装".equals(text(c.get(), R.id.menu5_title)));
        return c;
    }

    /** The service list of page `page`, once it shows `rows` rows. */
    private RecyclerView page(RePairActivity repair, int page, int rows) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so a page is found by its position without going through the adapter.
        RecyclerView list = repair.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView()
                .findViewById(R.id.recycle_news);
        // Rows are counted as RecyclerView children, so the expected rows must all fit on screen.
        await(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    @Test
    public void homeShowsCategoriesAndBannersThatKeepTurningAfterLeaving() {
        ActivityController<MainActivity> c = home();
        MainActivity main = c.get();
        assertEquals("家电维修", text(main, R.id.menu1_title));
        assertEquals("热水器维修", text(main, R.id.menu1_item4_text));
        assertEquals("保险柜开锁", text(main, R.id.menu4_item3_text));
        ViewPager banners = main.findViewById(R.id.vp);
        await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        // Another screen in front (onStop) and back again: the 6 s carousel still turns.
        c.pause().stop().restart().resume();
        // Item 1 shows that the carousel advanced at least once after coming back.
        await(() -> banners.getCurrentItem() == 1);

        // The tab's view made anew, the fragment kept: the new pager shows the 3 banners again.
        Fragment one = main.getSupportFragmentManager().findFragmentByTag("one");
        // Detaching and attaching with commitNow destroys and recreates the fragment's view at
        // once, keeping the same fragment instance.
        main.getSupportFragmentManager().beginTransaction().detach(one).attach(one).commitNow();
        ViewPager again = main.findViewById(R.id.vp);
        await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
    }

    @Test
    public void homeLeftOrTappedBeforeItsAnswersStaysQuiet() {
        ActivityController<MainActivity> c;
        synchronized (backend.server) { // holds the answers
            c = Robolectric.buildActivity(MainActivity.class).setup();
            // A category slot tapped before the categories arrive starts nothing.
            c.get().findViewById(R.id.menu1_item1).performClick();
            assertNull(shadowOf(c.get()).getNextStartedActivity());
            // The screen is destroyed while its requests are still waiting for answers.
            c.pause().stop().destroy();
        }
        // Once the lock is released, the test waits until OkGo's client has no running calls, so
        // the late answers are delivered while the test is still running.
        await(() -> OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void blockAndChildSlotOpenServicePagesOfTheirCategories() {
        backend.signIn();
        MainActivity main = home().get();
        main.findViewById(R.id.rl_menu1).performClick();
        RePairActivity repair = next(main, RePairActivity.class);
        assertEquals("家电维修", text(repair, R.id.common_top_title));
        PagerAdapter pages = ((ViewPager) repair.findViewById(R.id.viewpager)).getAdapter();
        // Four pages, one per child of the first category, titled in order.
        assertEquals(4, pages.getCount());
        assertEquals("空调维修", pages.getPageTitle(0));
        assertEquals("热水器维修", pages.getPageTitle(3));
        RecyclerView list = page(repair, 0, 2);
        assertEquals("空调清洗保养", ((TextView) list.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        assertEquals("空调加氟", ((TextView) list.getChildAt(1).findViewById(R.id.product_name)).getText().toString());

        // A child category has no children: a single page of its own.
        main.findViewById(R.id.menu1_item2).performClick();
        RePairActivity child = next(main, RePairActivity.class);
        pages = ((ViewPager) child.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(1, pages.getCount());
        assertEquals("冰箱维修", pages.getPageTitle(0));
        list = page(child, 0, 1);
        assertEquals("冰箱不制冷维修", ((TextView) list.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void serviceRowReusedForAServiceWithoutCoverOrSalesShowsNeither() {
        backend.signIn();
        JsonArray services = backend.server.db.getAsJsonArray("services");
        // deepCopy leaves the stored first service intact.
        JsonObject bare = services.get(0).deepCopy().getAsJsonObject();
        bare.remove("cover");
        bare.remove("sales");
        for (int i = 0; i < 6; i++) services.add(services.get(0).deepCopy());
        // The bare service goes last, after six more full copies, so its row reuses a view that
        // already showed a cover and sales.
        services.add(bare);
        MainActivity main = home().get();
        main.findViewById(R.id.rl_menu1).performClick();
        RePairActivity repair = next(main, RePairActivity.class);
        View row = UserPagesTest.lastRowAfterScrolling(repair.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView().findViewById(R.id.recycle_news));
        assertEquals("", ((TextView) row.findViewById(R.id.product_sales)).getText().toString());
        // With no cover, the image shows a GradientDrawable instead of keeping the reused row's
        // picture.
        assertTrue(((ImageView) row.findViewById(R.id.product_image)).getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void serviceCardOpensItsDetails() {
        backend.signIn();
        MainActivity main = home().get();
        main.findViewById(R.id.rl_menu1).performClick();
        RePairActivity repair = next(main, RePairActivity.class);
        page(repair, 0, 2).getChildAt(0).findViewById(R.id.ll_product).performClick();
        ProductHomeActivity detail = next(repair, ProductHomeActivity.class);
        assertEquals("空调清洗保养", text(detail, R.id.product_name));
        assertEquals("80.00", text(detail, R.id.product_price));
        assertEquals("已售126单", text(detail, R.id.product_sales));
        assertEquals("上门拆洗空调内外机，杀菌除味。", text(detail, R.id.product_content));
        ImageView cover = detail.findViewById(R.id.product_image);
        // The cover loads asynchronously, so only its arrival is awaited, not what it shows.
        await(() -> cover.getDrawable() != null);
    }
}
