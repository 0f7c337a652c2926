/*
 * Tests ApiHelper's guard checks, callback posting and comparators, plus StringHelper's parsing of
 * group event JSON. The guards fail with 871308 while BizConfig.instance is null and with 871300
 * while the uid is 0. A callback built with true gets its code on the main looper, and one built
 * with false gets it off that thread. tearDown resets BizConfig.instance and the uid because both
 * are static and would leak into other tests.
 */
package cn.zensaro.biz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.GroupMember;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    /** Records the answer and the thread it came on. */
    static class Recorder extends BasicCallback {
        /**
         * MIN_VALUE means no answer; any code delivered overwrites it.
         */
        int code = Integer.MIN_VALUE;
        Thread thread;
        /**
         * Lets the background test block until the callback has run on its other thread.
         */
        final CountDownLatch done = new CountDownLatch(1);

        /**
         * The flag goes to BasicCallback. The tests use true for a main-thread answer and false
         * for a background one.
         */
        Recorder(boolean ui) {
            super(ui);
        }

        @Override
        public void gotResult(int responseCode, String responseMessage) {
            code = responseCode;
            thread = Thread.currentThread();
            done.countDown();
        }
    }

    @After
    public void tearDown() {
        BizConfig.instance = null;
        IdProvider.setUserId(0);
    }

    @Test
    public void checksAnswerTheCallbackOnTheMainThread() {
        BizConfig.instance = null;
        Recorder notInit = new Recorder(true);
        // Both checks fail with no instance, but only checkInitAndUser takes a callback. Its
        // answer is queued on the main looper, so the looper is idled before the code is read.
        assertFalse(ApiHelper.checkInitAndUser("getConversation", notInit));
        assertFalse(ApiHelper.checkInit("getConversation"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(871308, notInit.code);
        assertSame(Looper.getMainLooper().getThread(), notInit.thread);

        // Any non-null object passes the init check, and the user check still fails because the
        // uid is 0.
        BizConfig.instance = new Object();
        Recorder noUser = new Recorder(true);
        assertFalse(ApiHelper.checkUserId("getConversation"));
        assertFalse(ApiHelper.checkInitAndUser("getConversation", noUser));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(871300, noUser.code);

        IdProvider.setUserId(42);
        Recorder ok = new Recorder(true);
        assertTrue(ApiHelper.checkInitAndUser("getConversation", ok));
        shadowOf(Looper.getMainLooper()).idle();
        // A passing check never calls back, so the code stays MIN_VALUE even after idling.
        assertEquals(Integer.MIN_VALUE, ok.code);
    }

    @Test
    public void postCallbackRunsBackgroundCallbacksOffTheMainThread() throws Exception {
        Recorder background = new Recorder(false);
        // No looper idle is needed here: the answer comes on another thread, and the latch waits
        // up to five seconds.
        ApiHelper.postCallback(background, 7, "done");
        assertTrue(background.done.await(5, TimeUnit.SECONDS));
        assertEquals(7, background.code);
        assertNotSame(Looper.getMainLooper().getThread(), background.thread);
    }

    @Test
    public void comparatorsOrderByTimeThenId() {
        ChatMessage late = new ChatMessage();
        late.setCreateTime(200);
        ChatMessage early = new ChatMessage();
        early.setCreateTime(100);
        List<Message> messages = new ArrayList<>(Arrays.asList(late, early));
        // Ascending create time puts 100 before 200.
        Collections.sort(messages, new ApiHelper.MessageTimeComparator());
        assertEquals(Arrays.asList(early, late), messages);

        // first has time 10 and sorts first; the other two share time 20 and are ordered by uid, 3
        // before 5.
        GroupMember first = new GroupMember(9, 10);
        GroupMember sameTimeLowUid = new GroupMember(3, 20);
        GroupMember sameTimeHighUid = new GroupMember(5, 20);
        List<GroupMember> members = new ArrayList<>(Arrays.asList(sameTimeHighUid, sameTimeLowUid, first));
        Collections.sort(members, new ApiHelper.GroupMemberComparator());
        assertEquals(Arrays.asList(first, sameTimeLowUid, sameTimeHighUid), members);

        List<Long> ids = new ArrayList<>(Arrays.asList(3L, 1L, 2L));
        // LongComparator sorts ascending, giving 1, 2, 3.
        Collections.sort(ids, new ApiHelper.LongComparator());
        assertEquals(Arrays.asList(1L, 2L, 3L), ids);
    }

    @Test
    public void stringHelperParsesGroupEventJson() {
        assertEquals(77L, StringHelper.parseNewOwner("{\"new_owner\":77}"));
        // A missing new_owner key parses to 0.
        assertEquals(0L, StringHelper.parseNewOwner("{}"));
        JsonModels.UpdateEntity entity = StringHelper.parseUpdateEntity("{\"type\":2,\"result\":\"500\"}");
        assertEquals(2, entity.type);
        assertEquals("500", entity.result);
        // Text that is not JSON gives null instead of an exception.
        assertEquals(null, StringHelper.parseUpdateEntity("not json"));
        // Keeps what follows the last slash.
        assertEquals("a.png", StringHelper.getLastSegment("/avatar/a.png"));
    }
}
