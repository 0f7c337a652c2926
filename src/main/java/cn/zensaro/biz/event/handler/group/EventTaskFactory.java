/*
 * Turns a pending message's numeric event type into the EventTask subclass that handles it. create
 * reads the type once, picks a handler in the switch and returns it without running it, so the
 * caller must call execute. Types with no case are logged as an error and wrapped in
 * UnknownEventTask instead of being rejected. Every branch assigns a new task, so create never
 * returns null.
 */
package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.common.log.Logger;

public class EventTaskFactory {
    private static final String tag = EventTaskFactory.class.getSimpleName();

    /**
     * Each call builds a fresh task that holds msg, and no task is cached or reused. For example,
     * a message of type 9 yields a GroupMemberExitHandler. Type 11 yields a
     * GroupMemberRemovedHandler and type 80 a GroupKeeperHandler, and all three fetch nicknames
     * through MemberSyncTask before they act.
     */
    public static EventTask create(PendingMessage msg) {
        EventTask task;
        int eventType = msg.getEventType();
        // The handled values are not contiguous: 1, 2, 5 to 12 without 3 and 4, 37 to 40, 55, 65,
        // 80, 82 and 85 to 89. A new type needs its own case here, or it falls through to default.
        switch (eventType) {
            case 1:
                task = new GroupEventTask1(msg);
                break;
            case 2:
                task = new GroupEventTask2(msg);
                break;
            case 5:
                task = new GroupEventTask5(msg);
                break;
            case 6:
                task = new UserNoteClearTask(msg);
                break;
            case 7:
                task = new GroupEventTask7(msg);
                break;
            case 8:
                task = new GroupEventTask8(msg);
                break;
            case 9:
                task = new GroupMemberExitHandler(msg);
                break;
            case 10:
                task = new GroupEventTask10(msg);
                break;
            case 11:
                task = new GroupMemberRemovedHandler(msg);
                break;
            case 12:
                task = new GroupInfoUpdateHandler(msg);
                break;
            case 37:
                task = new GroupEventTask37(msg);
                break;
            case 38:
                task = new GroupEventTask38(msg);
                break;
            case 39:
                task = new GroupEventTask39(msg);
                break;
            case 40:
                task = new GroupEventTask40(msg);
                break;
            case 55:
                task = new GroupEventTask55(msg);
                break;
            case 65:
                task = new GroupEventTask65(msg);
                break;
            case 80:
                task = new GroupKeeperHandler(msg);
                break;
            case 82:
                task = new GroupOwnerChangeHandler(msg);
                break;
            case 85:
                task = new GroupEventTask85(msg);
                break;
            case 86:
                task = new GroupEventTask86(msg);
                break;
            case 87:
                task = new GroupEventTask87(msg);
                break;
            case 88:
                task = new GroupEventTask88(msg);
                break;
            case 89:
                task = new GroupEventTask89(msg);
                break;
            default:
                // The unknown type number is appended to the logged text so it can be traced, and
                // the caller still gets a task to execute.
                Logger.error(tag, prefix + msg.getEventType());
                task = new UnknownEventTask(msg);
                break;
        }
        return task;
    }

    private static final String prefix;
    // decodes the obfuscated log prefix
    static {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned into prefix.
        char[] chars = "".toCharArray();
        int len = chars.length;
        int r, j = 0;
        boolean flag = len > 1;
        if (flag || len > j) {
            r = j;
            for (;;) {
                int slot = r % 5;
                chars[j] = (char) (chars[j] ^ (slot == 0 ? 83 : slot == 1 ? 84 : slot == 2 ? 38 : slot == 3 ? 74 : 95));
                if (++r >= len) break;
                j = r;
            };
        }
        prefix = new String(chars).intern();
    }
}
