/*
 * Skips any pending message that already has a record in MessageCache, logging a warning with its
 * message id. Otherwise execute calls the subclass's doWork and then saves a record built from the
 * message id and timestamp. Subclasses supply doWork. They may also override hasRecord and
 * saveRecord to key the record another way, as MemberSyncTask does.
 */
package cn.zensaro.biz.event.handler.group;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.usercache.MessageCache;
import cn.zensaro.common.log.Logger;

abstract public class EventTask {
    private static final String tag = EventTask.class.getSimpleName();

    PendingMessage request;

    EventTask(PendingMessage info) {
        request = info;
    }

    /**
     * saveRecord runs only after doWork returns. If doWork throws, no record is saved. If doWork
     * only starts asynchronous work, the record is saved without waiting for that work to finish.
     */
    public final void execute() {
        if (!hasRecord()) {
            doWork();

            saveRecord();
        } else {
            Logger.warn(tag, prefix + request.getMsgId());
        }
    }

    protected abstract void doWork();

    /**
     * The default key uses 0 as its first argument. MemberSyncTask replaces both hasRecord and
     * saveRecord with a group-id key, so any override must change the two together.
     */
    protected boolean hasRecord() {
        return MessageCache.getInstance().hasRecord(0, request.getMsgId());
    }

    protected void saveRecord() {
        MessageCache.getInstance().saveRecord(0, request.getMsgId(), request.getTimestamp());
    }

    private static final String prefix;
    // decodes the obfuscated log prefix
    static {
        // Each character is XORed with a key picked by its index modulo 5, and the result is
        // interned into prefix.
        char[] chars = "".toCharArray();
        int len = chars.length;
        int r, j = 0;
        boolean flag = len > 1;
        if (flag || len > j) {
            r = j;
            for (;;) {
                int slot = r % 5;
                chars[j] = (char) (chars[j] ^ (slot == 0 ? 65 : slot == 1 ? 75 : slot == 2 ? 121 : slot == 3 ? 10 : 104));
                if (++r >= len) break;
                j = r;
            };
        }
        prefix = new String(chars).intern();
    }
}
