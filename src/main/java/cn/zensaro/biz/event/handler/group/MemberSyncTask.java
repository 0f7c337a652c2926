/*
 * Base for group events that need user nicknames before they can act. doWork gathers the affected
 * member ids plus the operator and asks UserInfoHelper for their info. The callback then passes
 * the nicknames to the subclass's onMembersLoaded. It also keys the duplicate check by group id
 * and message id instead of EventTask's 0.
 */
package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.MessageCache;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.zensaro.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class MemberSyncTask  extends EventTask {
    private static final String tag = "";

    MemberSyncTask(PendingMessage info) {
        super(info);
    }

    protected abstract void onMembersLoaded(List<String> memberNicknames);

    @Override
    protected final void doWork() {
        // The member ids are copied so that appending the operator leaves the request's list
        // unchanged. For example, members [a, b] with operator c request [a, b, c], while operator
        // 0 requests just [a, b].
        List<Long> users = new ArrayList<Long>();
        users.addAll(request.getMemberIds());
        long operatorId = request.getOperatorId();
        if (operatorId != 0) {
            users.add(operatorId);
        }

        UserInfoHelper.UserInfoCallback callback = new UserInfoHelper.UserInfoCallback(false) {
            @Override
            public final void gotResult(int res, String errMsg, List<String> nicknames) {
                Logger.debug(tag, strings[2] + request.getMemberIds() +
                        strings[3] + nicknames + strings[0] + request.getEventType());
                // If the result code is not 0 or the nicknames are null, onMembersLoaded is never
                // called and only an error is logged. The record saved by execute stays in place
                // either way.
                if (res == 0 && nicknames != null) {
                    onMembersLoaded(nicknames);
                } else {
                    Logger.error(tag, strings[1]);
                }
            }

            private static final String[] strings;

            // decodes the obfuscated string table
            static {
                // Each entry is XORed per character with a key picked by index modulo 5, then
                // interned. Indexes 0, 2 and 3 form the debug line and index 1 the error.
                String[] encoded = {"", "", "", ""};
                String[] result = new String[4];
                for (int index = 0; index < encoded.length; index++) {
                    char[] chars = encoded[index].toCharArray();
                    int len = chars.length;
                    for (int i = 0; i < len; i++) {
                        int slot = i % 5;
                        chars[i] = (char) (chars[i] ^ (slot == 0 ? 69 : slot == 1 ? 57 : slot == 2 ? 98 : slot == 3 ? 104 : 70));
                    }
                    result[index] = new String(chars).intern();
                }
                strings = result;
            }
        };
        // execute saves the record as soon as this call returns, whether or not the callback has
        // run yet.
        UserInfoHelper.fetchUserInfos(users, callback);
    }

    @Override
    protected final boolean hasRecord() {
        return MessageCache.getInstance().hasRecord(request.getGroupId(), request.getMsgId());
    }

    @Override
    protected final void saveRecord() {
        MessageCache.getInstance().saveRecord(request.getGroupId(), request.getMsgId(), request.getTimestamp());
    }
}
