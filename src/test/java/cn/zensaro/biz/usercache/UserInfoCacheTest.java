/*
 * Asks UserInfoCache for three uids it never cached and expects an empty list rather than
 * placeholder entries.
 */
package cn.zensaro.biz.usercache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserInfoCacheTest {

    @Test
    public void unknownUsersLeaveNoGapsInTheList() {
        assertEquals(0, UserInfoCache.getInstance().getUsers(Arrays.asList(1L, 2L, 3L)).size());
    }
}
