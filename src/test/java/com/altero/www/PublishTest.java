/*
 * Exercises the publish screen reached from the launcher's 发布 tab, covering category choice, time
 * picking, photo picking and the submit checks that end in the booking screen, plus the booking
 * screen opened from an order. Child screens opened for a result don't answer by themselves: the
 * test takes the recorded intent, builds or fakes the child's answer and feeds it back with
 * receiveResult. The result codes are the ones the publish screen expects, namely 5 for a
 * category, 20 for an address and the picker's items code for photos.
 */
package com.altero.www;

import static com.altero.www.AccountTest.text;
import static com.altero.www.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altero.www.activity.main.FabuActivity;
import com.altero.www.activity.main.MenuSelectActivity;
import com.altero.www.activity.main.YuYueActivity;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.MenuModal;
import com.altero.www.modal.UserAddressModal;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Issue 4: publishing a service from the launcher's 发布 tab, and the booking screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Signs in first, then taps the tab and takes the FabuActivity it started.
     */
    private FabuActivity fabu() {
        backend.signIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_fabu).performClick();
        return HomeTest.next(main, FabuActivity.class);
    }

    /** Taps `id` and returns the screen it opened for a result. */
    private IntentForResult tapForResult(FabuActivity fabu, int id) {
        fabu.findViewById(id).performClick();
        IntentForResult started = shadowOf(fabu).getNextStartedActivityForResult();
        // The rest of the started-activity queue is cleared, so a later getNextStartedActivity
        // only sees starts made after this tap.
        shadowOf(fabu).clearNextStartedActivities();
        return started;
    }

    /** Picks `n` image files (as the picker returns them). */
    private void pickPhotos(FabuActivity fabu, int n) throws IOException {
        IntentForResult picker = tapForResult(fabu, R.id.image1);
        // The photo slot must open the picker with request code 200.
        assertEquals(200, picker.requestCode);
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ImageItem item = new ImageItem();
            // Each file lives in the app's files dir and gets a few fixed bytes; the picker result
            // carries only the paths, and the bytes make each path an existing, non-empty file.
            item.path = new File(fabu.getFilesDir(), "photo" + i + ".png").getPath();
            try (FileOutputStream out = new FileOutputStream(item.path)) {
                out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            }
            items.add(item);
        }
        // Delivered with the picker's own result code and extra key, the way the screen receives
        // picked images.
        shadowOf(fabu).receiveResult(picker.intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
    }

    private void submitExpecting(FabuActivity fabu, String toast) {
        fabu.findViewById(R.id.submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryPickedInTheGridShowsEvenWhenALeftCategoryWasTappedFirst() {
        FabuActivity fabu = fabu();
        IntentForResult open = tapForResult(fabu, R.id.rl_menu);
        // One request at a time: the full tree (asked first) answers before 热门. The backend (which answers under
        // its own lock) is held while setup() runs the looper, so neither answer is applied before the loop below.
        OkGo.getOkHttpClient().dispatcher().setMaxRequests(1);
        MenuSelectActivity select;
        synchronized (backend.server) {
            select = Robolectric.buildActivity(MenuSelectActivity.class, open.intent).setup().get();
        }
        ListView left = select.findViewById(R.id.lv_list);
        // Tap a left category as soon as the tree shows it, before the 热门 answer.
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (left.getAdapter() == null) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        } finally {
            // The OkGo client is shared across tests, so finally restores the dispatcher limit
            // (OkHttp's default of 64) whatever happens in the loop.
            OkGo.getOkHttpClient().dispatcher().setMaxRequests(64);
        }
        assertEquals("家电维修", ((MenuModal) left.getAdapter().getItem(0)).getTitle());
        // A row view is built from the adapter and its title tapped, standing in for a tap on the
        // list's first row.
        left.getAdapter().getView(0, null, left).findViewById(R.id.tv_title).performClick();
        // Once the 热门 answer lands, the left list holds 7 entries with 热门 first; the grid pick
        // below must still apply despite the earlier left tap.
        await(() -> left.getAdapter().getCount() == 7);
        assertEquals("热门", ((MenuModal) left.getAdapter().getItem(0)).getTitle());
        GridView grid = select.findViewById(R.id.menu_grid);
        // The grid item at position 1 is read before the click, and the screen must finish with
        // result code 5; its result intent is then handed to the publish screen by hand.
        MenuModal shown = (MenuModal) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, 1);
        assertEquals(5, shadowOf(select).getResultCode());
        shadowOf(fabu).receiveResult(open.intent, 5, shadowOf(select).getResultIntent());
        assertEquals(shown.getTitle(), text(fabu, R.id.tv_menu));
    }

    @Test
    public void pickedTimeShows() {
        FabuActivity fabu = fabu();
        fabu.findViewById(R.id.rl_choose_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the dialog's defaults; the time must read as today's date,
        // two spaces and a whole hour, and the assert message shows the actual text.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(text(fabu, R.id.tv_time), text(fabu, R.id.tv_time).matches(today + "  \\d\\d:00"));
    }

    @Test
    public void photosArePickedUpToNineAndRemoved() throws IOException {
        FabuActivity fabu = fabu();
        // Ten are picked but nine are kept, split four in the first row and five in the second.
        pickPhotos(fabu, 10);
        LinearLayout row1 = fabu.findViewById(R.id.ll_image_upload1), row2 = fabu.findViewById(R.id.ll_image_upload2);
        assertEquals(4, row1.getChildCount());
        assertEquals(5, row2.getChildCount());
        // At nine, tapping the slot only toasts and starts no picker.
        fabu.findViewById(R.id.image1).performClick();
        assertEquals("最多上传9张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fabu).getNextStartedActivity());
        // Removing the first photo leaves 4 and 4: the rows are refilled so the first row keeps
        // four.
        row1.getChildAt(0).findViewById(R.id.delete_image).performClick();
        assertEquals(4, row1.getChildCount());
        assertEquals(4, row2.getChildCount());
    }

    @Test
    public void submitChecksEachFieldThenStoresTheServiceAndOpensBooking() throws IOException {
        FabuActivity fabu = fabu();
        // Each missing field stops submit with its own toast, in the order category, title,
        // content, address, and filling one moves on to the next message.
        submitExpecting(fabu, "请选择服务分类");
        MenuModal menu = new MenuModal();
        menu.setId(22);
        menu.setTitle("电路维修");
        // A hand-made category with id 22 stands in for the select screen's answer; the stored
        // service is later checked for class_id 22.
        shadowOf(fabu).receiveResult(tapForResult(fabu, R.id.rl_menu).intent, 5, new Intent().putExtra("menu", menu));
        submitExpecting(fabu, "请输入服务标题");
        ((EditText) fabu.findViewById(R.id.title)).setText("插座跳闸检修");
        submitExpecting(fabu, "请输入服务内容");
        ((EditText) fabu.findViewById(R.id.content)).setText("厨房插座一用就跳闸。");
        submitExpecting(fabu, "请选择服务地址");
        // The backend's first seeded address is parsed into the app's model and returned with
        // result code 20.
        UserAddressModal address = new Gson().fromJson(backend.server.db.getAsJsonArray("addresses").get(0), UserAddressModal.class);
        shadowOf(fabu).receiveResult(tapForResult(fabu, R.id.rl_address).intent, 20, new Intent().putExtra("address", address));
        pickPhotos(fabu, 2);

        fabu.findViewById(R.id.submit).performClick();
        Intent[] booking = new Intent[1];
        // The upload runs asynchronously, so the started activity is polled; the one-element array
        // lets the lambda hand the intent out.
        await(() -> (booking[0] = shadowOf(fabu).getNextStartedActivity()) != null);
        assertEquals(YuYueActivity.class.getName(), booking[0].getComponent().getClassName());
        assertEquals("插座跳闸检修", ((FaBuModal) booking[0].getSerializableExtra("fabu")).getTitle());
        assertEquals(text(fabu, R.id.tv_time), booking[0].getStringExtra("date"));
        assertEquals("张三", ((UserAddressModal) booking[0].getSerializableExtra("address")).getName());
        // The submitted service is expected at index 7 of the backend's services, owned by user 1
        // with both photos as covers.
        JsonObject stored = backend.server.db.getAsJsonArray("services").asList().get(7).getAsJsonObject();
        assertEquals("插座跳闸检修", stored.get("title").getAsString());
        assertEquals(22, stored.get("class_id").getAsInt());
        assertEquals(1, stored.get("user_id").getAsInt());
        assertEquals(2, stored.getAsJsonArray("covers").size());
        // The booking intent is replayed into a real YuYueActivity to check it shows the chosen
        // address and the same time.
        YuYueActivity yuyue = Robolectric.buildActivity(YuYueActivity.class, booking[0]).setup().get();
        assertEquals("张三 13800000000\n浙江省杭州市余杭区 文一西路100号", text(yuyue, R.id.tv_address));
        assertEquals(text(fabu, R.id.tv_time), text(yuyue, R.id.tv_time));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void bookingFromAnOrderShowsTheService() {
        MainActivity main = OrdersTest.ordersTab(backend, 5);
        OrdersTest.row(main, 0, R.id.tv_pay).performClick();
        YuYueActivity booking = HomeTest.next(main, YuYueActivity.class);
        assertEquals("空调清洗保养", text(booking, R.id.product_name));
        assertEquals("80.00", text(booking, R.id.product_price));
    }
}
