/*
 * Tests the address list, its add and edit screen, deletion, and picking an address for the
 * publish screen, using the AccountTest helpers and a TestBackend rule whose JSON db starts with
 * two addresses. Each change follows the same path: the edit screen finishes on submit and starts
 * MainService with a method code, the test runs that intent with runService, and the list is
 * polled until its row count changes. Results are checked both in the list adapter and in the
 * backend's addresses array, whose order matches the list positions.
 */
package com.altero.www;

import static com.altero.www.AccountTest.meTab;
import static com.altero.www.AccountTest.open;
import static com.altero.www.AccountTest.runService;
import static com.altero.www.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.www.activity.main.FabuActivity;
import com.altero.www.activity.user.UserAddressActivity;
import com.altero.www.activity.user.UserAddressUpdateActivity;
import com.altero.www.modal.UserAddressModal;
import com.altero.www.service.MainService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: list, add, edit, delete and pick addresses. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Rule public TestBackend backend = new TestBackend();

    /** Opens the address list from the me tab and waits for the seeded addresses. */
    private UserAddressActivity addresses() {
        // Signing in first makes the me tab open the address list and not the login screen. The
        // list fills from the backend asynchronously, hence the poll for the two seeded rows.
        backend.signIn();
        UserAddressActivity screen = open(meTab(), R.id.rl_user_address, UserAddressActivity.class).get();
        TestBackend.await(() -> list(screen).getCount() == 2);
        return screen;
    }

    private static ListView list(UserAddressActivity screen) {
        return screen.findViewById(R.id.lv_address);
    }

    private static View row(UserAddressActivity screen, int position) {
        // This builds a fresh row from the adapter without a recycled view, so rows can be read
        // and clicked without a laid-out ListView.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static void set(UserAddressUpdateActivity edit, int id, String value) {
        ((EditText) edit.findViewById(id)).setText(value);
    }

    /** Runs the MainService command the update screen started, then waits for the list to reload. */
    private void submit(UserAddressUpdateActivity edit, int method, UserAddressActivity screen, int count) {
        edit.findViewById(R.id.submit).performClick();
        // Submit closes the screen at once; the change itself happens only in MainService, which
        // is started with the given method code.
        assertTrue(edit.isFinishing());
        Intent service = shadowOf(edit).getNextStartedService();
        assertEquals(method, service.getIntExtra("method", 0));
        runService(service);
        // The reload is asynchronous. count is the expected row count after the change: 3 after
        // adding to the two seeded rows, and still 2 after an edit.
        TestBackend.await(() -> list(screen).getCount() == count);
    }

    /** Clicks a dialog button; its listener runs from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the callbacks the click posted, so the caller sees the state
        // after the press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the area picker (province/city/county from city.json, starting at 浙江省/杭州市/余杭区) and confirms it. */
    private static void pickArea(UserAddressUpdateActivity edit) {
        edit.findViewById(R.id.area).performClick();
        // The dialog appears only after the area data has loaded, so the test polls until it is
        // showing.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming without moving the pickers keeps the starting choice, and the label shows
        // only its city and county.
        assertEquals("杭州市 - 余杭区", text(edit, R.id.tv_area));
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JsonObject stored(int index) {
        // The index matches the list position, because the list shows the addresses in db order.
        return backend.server.db.getAsJsonArray("addresses").get(index).getAsJsonObject();
    }

    @Test
    public void listShowsAddresses() {
        UserAddressActivity screen = addresses();
        View first = row(screen, 0);
        assertEquals("张三", shown(first, R.id.tv_consignee));
        assertEquals("13800000000", shown(first, R.id.tv_consignee_phone));
        assertEquals("浙江省杭州市余杭区 文一西路100号", shown(first, R.id.tv_consignee_address));
        assertEquals("[默认地址]", shown(first, R.id.tv_moren));
        // Only the default address gets the marker; the second row shows an empty string.
        assertEquals("", shown(row(screen, 1), R.id.tv_moren));
    }

    @Test
    public void addSendsMethod31AndShowsNewAddress() {
        UserAddressActivity screen = addresses();
        UserAddressUpdateActivity edit = open(screen, R.id.add_address, UserAddressUpdateActivity.class).get();
        set(edit, R.id.name, "王五");
        set(edit, R.id.phone, "13700000000");
        set(edit, R.id.address, "西湖区文三路1号");
        edit.findViewById(R.id.submit).performClick();
        // Name, phone and address are filled but the area is still empty, so the area check fires
        // and nothing is submitted.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        pickArea(edit);
        submit(edit, MainService.UserAddressAdd, screen, 3);
        assertEquals("王五", ((UserAddressModal) list(screen).getAdapter().getItem(2)).getName());
        // The stored area holds province, city and county, although the label showed only city and
        // county.
        assertEquals("浙江省杭州市余杭区", stored(2).get("area").getAsString());
    }

    @Test
    public void editChecksFieldsPicksAreaTogglesDefaultAndSaves() {
        UserAddressActivity screen = addresses();
        row(screen, 1).findViewById(R.id.ll_update_address).performClick();
        // The row's edit click starts the screen from the application, so the intent is taken from
        // the application's shadow, not from the list screen's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserAddressUpdateActivity edit = Robolectric.buildActivity(UserAddressUpdateActivity.class, intent).setup().get();
        assertEquals("李四", text(edit, R.id.name));
        int[] ids = {R.id.name, R.id.phone, R.id.address};
        String[] toasts = {"请填写联系人姓名", "请填写手机号码", "请填写详细地址"};
        // Each required field in turn is blanked, submitted to get its own toast, then restored,
        // so every submit sees exactly one empty field.
        for (int i = 0; i < ids.length; i++) {
            String kept = text(edit, ids[i]);
            set(edit, ids[i], "");
            edit.findViewById(R.id.submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            set(edit, ids[i], kept);
        }
        pickArea(edit);
        edit.findViewById(R.id.open_close).performClick();
        // Toggling the switch swaps its image to ic_on, and that state is saved as is_default 1.
        assertEquals(R.mipmap.ic_on, shadowOf(((ImageView) edit.findViewById(R.id.open_close)).getDrawable()).getCreatedFromResId());
        set(edit, R.id.name, "李四四");
        submit(edit, MainService.UserAddressUpdateById, screen, 2);
        // The list count stays 2 and cannot signal the edit, so both the backend row and the
        // reloaded adapter item are polled for the new name.
        TestBackend.await(() -> "李四四".equals(stored(1).get("name").getAsString()));
        TestBackend.await(() -> "李四四".equals(((UserAddressModal) list(screen).getAdapter().getItem(1)).getName()));
        assertEquals(1, stored(1).get("is_default").getAsInt());
        assertEquals("浙江省杭州市余杭区", stored(1).get("area").getAsString());
    }

    @Test
    public void deleteAsksFirst() {
        UserAddressActivity screen = addresses();
        row(screen, 1).findViewById(R.id.ll_del_address).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该地址吗？", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog, and both stored addresses remain.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(2, backend.server.db.getAsJsonArray("addresses").size());

        row(screen, 1).findViewById(R.id.ll_del_address).performClick();
        // Confirming starts MainService with the delete method; nothing is removed until
        // runService runs it.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(MainService.UserAddressDeleteById, service.getIntExtra("method", 0));
        runService(service);
        TestBackend.await(() -> list(screen).getCount() == 1);
        JsonArray left = backend.server.db.getAsJsonArray("addresses");
        assertEquals(1, left.size());
        // The remaining entry is the first seed, so the confirmed delete removed position 1.
        assertEquals("张三", left.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void pickFromPublishReturnsAddress() {
        backend.signIn();
        FabuActivity fabu = Robolectric.setupActivity(FabuActivity.class);
        fabu.findViewById(R.id.rl_address).performClick();
        // Publish starts the list for a result, so tapping a row picks it and closes the list
        // instead of opening the editor.
        Intent intent = shadowOf(fabu).getNextStartedActivityForResult().intent;
        UserAddressActivity screen = Robolectric.buildActivity(UserAddressActivity.class, intent).setup().get();
        TestBackend.await(() -> list(screen).getCount() == 2);
        list(screen).performItemClick(row(screen, 1), 1, 0);
        assertTrue(screen.isFinishing());
        // Result code 20 carries the picked UserAddressModal in the address extra; id 2 belongs to
        // the second seeded row.
        assertEquals(20, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(2, ((UserAddressModal) result.getSerializableExtra("address")).getId());
        // Handing the result back to FabuActivity fills its address label with the picked
        // consignee.
        shadowOf(fabu).receiveResult(intent, 20, result);
        assertEquals("李四", text(fabu, R.id.tv_address));
    }
}
