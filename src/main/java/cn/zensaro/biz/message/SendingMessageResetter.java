/*
 * Turns messages left in the sending state into failed ones. resetSendingMessages wraps the work
 * in a Callable and hands it to Task.call. The Callable reads the local ids from
 * ConversationStore, logs them, and for each usable id calls DbAccess.update. That update writes
 * the send_fail status name into one column, with send_going bound as the single argument of a
 * selection. The column key, the selection and the log text come from a four-entry table that the
 * Callable's static initializer builds once.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;

import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.biz.conversation.ConversationStore;
import cn.zensaro.biz.conversation.DbAccess;
import cn.jpush.im.android.api.enums.MessageStatus;

import java.util.List;
import java.util.concurrent.Callable;

public final class SendingMessageResetter {
    /**
     * Only schedules the work through Task.call, so the updates have not necessarily happened when
     * this returns; when and where the Callable runs is decided by Task.
     */
    public final void resetSendingMessages() {
        Task.call(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                List<String> ids = ConversationStore.getLocalIds();
                Logger.debug(strings[2], strings[1] + ids);
                // getLocalIds must give a non-null list; an empty one skips the loop and touches
                // no rows.
                if (ids.size() > 0) {
                    for (String id : ids) {
                        // Null or empty ids are skipped, so no update is issued for them.
                        if (id != null && !id.isEmpty()) {
                            // A fresh ContentValues per id keeps each update to the single status
                            // column.
                            ContentValues cv = new ContentValues();
                            cv.put(strings[0], MessageStatus.send_fail.toString());
                            // The where clause in strings[3] takes send_going as its one bound
                            // argument, so which rows change depends on that clause.
                            DbAccess.update(id, cv, strings[3],
                                    new String[]{MessageStatus.send_going.toString()});
                        }
                    }
                }
                // Callable must return something; the result is null and nothing reads it here.
                return null;
            }

            // Filled once by the static block below: index 0 is the column key, 2 and 1 are the
            // two Logger.debug arguments, 3 is the selection.
            private static final String[] strings;

            // 解码字符串表
            static {
                String[] decoded = new String[4];
                String encoded = "";
                // state starts at -1 and slot at 0; each finished pass stores one entry and
                // advances both, -1 to 0 to 1 to 2 and slot 0 to 1 to 2 to 3.
                int state = -1;
                int slot = 0;
                outer:
                while (true) {
                    // Each outer pass works on a char copy of the current encoded text.
                    char[] cs = encoded.toCharArray();
                    int length = cs.length;
                    int index;
                    int pending;
                    // Both branches start at index 0; pending 1 means transform the char at index
                    // right away.
                    if (length == 1) {
                        index = 0;
                        pending = 1;
                    } else {
                        index = 0;
                        pending = 0;
                    }
                    while (true) {
                        if (pending != 0) {
                            int next = index;
                            // Transforms exactly one char per entry when length is nonzero, then
                            // breaks so index moves on by one.
                            while (true) {
                                char ch = cs[index];
                                // The position modulo 5 picks one of five XOR constants, e.g.
                                // position 7 gives 7 % 5 = 2, the third in the chain.
                                int key = next % 5;
                                cs[index] = (char) (ch ^ (
                                        key != 0 ? key != 1 ? key != 2 ? key != 3 ? 56
                                                : 40 : 14 : 59 : 101));
                                next++;
                                if (length != 0) {
                                    break;
                                }
                                index = length;
                            }
                            index = next;
                            pending = 0;
                            continue;
                        }
                        // Once every char is processed, the text is interned and placed in the
                        // current slot.
                        if (length <= index) {
                            String value = new String(cs).intern();
                            if (state != 0) {
                                if (state != 1) {
                                    if (state != 2) {
                                        decoded[slot] = value;
                                        encoded = "";
                                        state = 0;
                                        slot = 1;
                                        break;
                                    }
                                    // state 2 stores the last slot, 3, then publishes the array
                                    // and ends both loops.
                                    decoded[slot] = value;
                                    strings = decoded;
                                    break outer;
                                }
                                decoded[slot] = value;
                                encoded = "";
                                state = 2;
                                slot = 3;
                                break;
                            }
                            decoded[slot] = value;
                            encoded = "";
                            state = 1;
                            slot = 2;
                            break;
                        }
                        // More chars remain, so the next inner pass transforms the one at index.
                        pending = 1;
                    }
                }
            }
        });
    }

}
