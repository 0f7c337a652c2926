/*
 * Drives the account screens under Robolectric against a TestBackend rule: logging in with the
 * password form, restoring a stored user when the launcher starts again, logging out from the
 * settings screen, and changing the gender on the profile. Screens and services never start by
 * themselves here. open and runService take the intent that a click produced, check its target
 * class and build that activity or MainService by hand, so each step of a flow has to be run
 * explicitly and in order. Results are checked across the shared UserModal instance, the DBManager
 * table, the broadcasts and the backend's JSON db.
 */
package com.altero.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.www.activity.user.UserSetActivity;
import com.altero.www.activity.user.info.UserInfoActivity;
import com.altero.www.activity.user.info.UserInfoUpdateGenderActivity;
import com.altero.www.activity.user.login.UserLoginPwdActivity;
import com.altero.www.database.DBManager;
import com.altero.www.modal.UserModal;
import com.altero.www.service.MainService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 6 jobs 1-4: log in, restart, log out, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule public TestBackend backend = new TestBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the launcher, runs its MainService 20 and shows the 我的 tab. */
    static MainActivity meTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Starting the launcher requests MainService; Robolectric only records that request, so
        // the test runs the service itself before the tab is used.
        runService(shadowOf(main).getNextStartedService());
        main.findViewById(R.id.tab_me).performClick();
        return main;
    }

    static void runService(Intent intent) {
        // This guards against running the service on an intent meant for another component.
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, which hands the captured intent to the
        // service's start handling.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    /** Clicks a view of the current screen and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the captured intent, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logInFromMeTabStoresUserAndFillsTab() {
        MainActivity main = meTab();
        UserLoginPwdActivity login = open(main, R.id.rl_user_info, UserLoginPwdActivity.class).get();
        // Empty fields are checked in order, phone first and then password; each gives its own
        // toast.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone)).setText("13800000000");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.pwd)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The wrong password is checked by the backend, so the test polls for the toast.
        // Afterwards the user id is still 0 and the screen stays open.
        TestBackend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, UserModal.getInstance().getId());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // On success the screen closes asynchronously, and only after that does the shared
        // UserModal carry the id.
        TestBackend.await(login::isFinishing);
        assertEquals(1, UserModal.getInstance().getId());
        // Login success starts MainService with method loginSuccess; its follow-up work happens
        // only once the test runs that intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MainService.loginSuccess, service.getIntExtra("method", 0));
        runService(service);
        DBManager db = new DBManager(app);
        assertEquals(1, db.queryUser().getId());
        // The stored row keeps the id but has a null password, and only the user table exists.
        assertNull(db.queryUser().getPwd());
        assertTrue(db.IsTableExist("user"));
        assertFalse(db.IsTableExist("orders"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "loginSuccess".equals(i.getAction())));
        // The counts fill in from the backend after the loginSuccess broadcast, so both are polled
        // together.
        TestBackend.await(() -> text(main, R.id.history_count).equals("3") && text(main, R.id.collection_count).equals("2"));
        assertEquals("张三", text(main, R.id.me_name));
    }

    @Test
    public void restartRestoresStoredUserWithoutLogin() {
        // The test seeds the database with a signed-in user, then resets the in-memory UserModal,
        // so only the stored row can supply the id and token.
        new DBManager(app).add(backend.signIn());
        UserModal.setInstance(new UserModal());
        MainActivity main = meTab();
        assertEquals(1, UserModal.getInstance().getId());
        assertEquals("8f3c2a1e5b7d4c6a", UserModal.getInstance().getToken());
        TestBackend.await(() -> text(main, R.id.history_count).equals("3"));
        assertEquals("张三", text(main, R.id.me_name));
        main.findViewById(R.id.rl_user_info).performClick();
        // With a user restored, the user row opens the profile rather than the login screen.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsUserClosesScreensAndOpensLogin() {
        new DBManager(app).add(backend.signIn());
        MainActivity main = meTab();
        UserSetActivity set = open(main, R.id.rl_user_set, UserSetActivity.class).get();
        set.findViewById(R.id.btn_login).performClick();
        // Logout is requested from MainService, and nothing is cleared until runService runs it.
        Intent service = shadowOf(set).getNextStartedService();
        assertEquals(MainService.loginOut, service.getIntExtra("method", 0));
        runService(service);
        // After the service runs, both the stored row and the in-memory user drop to id 0.
        assertEquals(0, new DBManager(app).queryUser().getId());
        assertEquals(0, UserModal.getInstance().getId());
        assertTrue(set.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginPwdActivity.class.getName(), next.getComponent().getClassName());
        // Signed out, the me tab's user row leads to the login screen again.
        main.findViewById(R.id.rl_user_info).performClick();
        assertEquals(UserLoginPwdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsUserAndChangesGender() {
        // Unlike the other tests, this one does not write the returned user to DBManager.
        backend.signIn();
        MainActivity main = meTab();
        ActivityController<UserInfoActivity> info = open(main, R.id.rl_user_info, UserInfoActivity.class);
        assertEquals("张三", text(info.get(), R.id.user_name));
        assertEquals("13800000000", text(info.get(), R.id.user_phone));
        assertEquals("男", text(info.get(), R.id.user_gender));

        UserInfoUpdateGenderActivity gender = open(info.get(), R.id.rl_gender, UserInfoUpdateGenderActivity.class).get();
        gender.findViewById(R.id.rl_nv).performClick();
        // Picking rl_nv and submitting sends a request, and the screen closes only once it is
        // answered.
        gender.findViewById(R.id.submit).performClick();
        TestBackend.await(gender::isFinishing);
        // The backend stores the new gender as "2".
        assertEquals("2", backend.server.db.getAsJsonArray("users").get(0).getAsJsonObject().get("gender").getAsString());
        assertEquals(MainService.loginSuccess, shadowOf(app).getNextStartedService().getIntExtra("method", 0));
        // Pausing and resuming makes the profile show the user again, which is how the new gender
        // reaches its label.
        info.pause().resume();
        assertEquals("女", text(info.get(), R.id.user_gender));

        // Unchanged gender: the screen closes without a request (the user in memory stays the same object).
        UserModal before = UserModal.getInstance();
        UserInfoUpdateGenderActivity same = open(info.get(), R.id.rl_gender, UserInfoUpdateGenderActivity.class).get();
        same.findViewById(R.id.submit).performClick();
        assertTrue(same.isFinishing());
        // When nothing is sent there is no event to wait for, so the test lets half a second of
        // wall time pass and then checks that the shared UserModal is the same object and that no
        // service was started.
        long later = System.currentTimeMillis() + 500;
        TestBackend.await(() -> System.currentTimeMillis() > later);
        assertTrue(before == UserModal.getInstance());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
