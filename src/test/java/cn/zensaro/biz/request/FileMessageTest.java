/*
 * Checks that submitting null file message info as a fresh signed-in user answers 871320.
 */
package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    @Test
    public void fileInfoIsRequired() {
        ChatSession.signInNew();
        assertEquals(871320, GroupsTest.call(cb -> RequestDispatcher.submitFileMessageInfo(null, cb, ChatSession.rid())));
    }
}
