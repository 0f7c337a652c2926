package cn.zensaro.biz.request;

import static org.junit.Assert.assertEquals;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.zensaro.biz.store.file.FileMessageInfo;

import com.altero.www.TestBackend;
import com.google.protobuf.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {
    @Rule public ChatSession.SignedOut signedOut = new ChatSession.SignedOut();


    @Test
    public void sendsFileInfoAndUploadsBytes() {
        ChatSession.signInNew();
        assertEquals(0, GroupsTest.call(cb -> RequestDispatcher.submitFileMessageInfo(
                new FileMessageInfo(7, "media/7", "a.txt", 3), cb, ChatSession.rid())));
        assertEquals(871320, GroupsTest.call(cb -> RequestDispatcher.submitFileMessageInfo(null, cb, ChatSession.rid())));

        final ByteString[] back = {null};
        RequestDispatcher.uploadByteString(ByteString.copyFromUtf8("signal"), true, new RequestCallback<ByteString>() {
            @Override
            public void gotResult(int code, String message, ByteString bytes) {
                back[0] = code == 0 ? bytes : ByteString.EMPTY;
            }
        });
        TestBackend.await(() -> back[0] != null);
        assertEquals("signal", back[0].toStringUtf8());
    }
}
