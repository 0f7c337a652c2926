/*
 * Clears the note data cached for the operator of a pending message. It turns the note flag off
 * and blanks the note text and note name in UserInfoCache, all keyed by the operator id. It
 * extends GroupTask and supplies clearCache for it.
 */
package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.common.log.Logger;

public class UserNoteClearTask extends GroupTask {
    private static final String tag = UserNoteClearTask.class.getSimpleName();

    public UserNoteClearTask(PendingMessage info) {
        super(info);
    }

    @Override
    protected final void clearCache() {
        // Each of the three updates below uses the operator id, never the request's member ids.
        Logger.debug(tag, message);
        UserInfoCache.getInstance().updateNoteFlag(request.getOperatorId(), false);
        UserInfoCache.getInstance().updateNoteText(request.getOperatorId(), "");
        UserInfoCache.getInstance().updateNotename(request.getOperatorId(), "");
    }

    private static final String message;
    // decodes the obfuscated log text
    static {
        // Each character is XORed with a key picked by its index modulo 5, and the result is
        // interned into message.
        char[] chars = "".toCharArray();
        int len = chars.length;
        int r, j = 0;
        boolean flag = len > 1;
        if (flag || len > j) {
            r = j;
            for (;;) {
                int slot = r % 5;
                chars[j] = (char) (chars[j] ^ (slot == 0 ? 32 : slot == 1 ? 97 : slot == 2 ? 118 : slot == 3 ? 23 : 45));
                if (++r >= len) break;
                j = r;
            };
        }
        message = new String(chars).intern();
    }
}
