/*
 * Checks the launcher screen under Robolectric: its four tab labels, which tab fragment is visible
 * first, the service started at launch, and where two of the tabs lead when tapped. The steps
 * depend on order: the launch service is read from the started-service queue before any tab is
 * clicked, and the me tab is clicked before the publish tab so that the next started activity is
 * the one the publish tab opened.
 */
package com.altero.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.altero.www.activity.main.FabuActivity;
import com.altero.www.service.MainService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh backend per test gives the launcher's startup requests a server to reach, with
     * nobody signed in.
     */
    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void launcherShowsTabsAndOpensPublish() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals("首页", ((TextView) activity.findViewById(R.id.tab_home)).getText().toString());
        assertEquals("发布", ((TextView) activity.findViewById(R.id.tab_fabu)).getText().toString());
        assertEquals("订单", ((TextView) activity.findViewById(R.id.tab_order)).getText().toString());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tab_me)).getText().toString());
        assertTrue(fm.findFragmentByTag("one").isVisible());
        assertFalse(fm.findFragmentByTag("me").isVisible());
        // getNextStartedService takes the first queued service intent; the launch must have queued
        // MainService with method extra initService.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainService.initService, service.getIntExtra("method", 0));

        // The me tab only swaps the visible fragment and starts no activity, so the
        // started-activity queue still holds nothing when the publish tab is checked.
        activity.findViewById(R.id.tab_me).performClick();
        assertTrue(fm.findFragmentByTag("me").isVisible());

        activity.findViewById(R.id.tab_fabu).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FabuActivity.class.getName(), next.getComponent().getClassName());
    }
}
