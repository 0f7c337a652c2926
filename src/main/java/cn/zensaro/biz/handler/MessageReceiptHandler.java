/*
 * Turns a server push of pending records into PendingMessage objects and, when there is at least
 * one, hands the whole list to a new ReadStatusHandler on a background Task. One lazily created
 * instance serves all callers.
 */
package cn.zensaro.biz.handler;

import cn.zensaro.biz.event.handler.ReadStatusHandler;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.common.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Read receipts and read counts from the server (message type 60), handed to ReadStatusHandler.
public class MessageReceiptHandler {
    /**
     * Created lazily by getInstance; the handler keeps no other state between calls.
     */
    private static MessageReceiptHandler instance;

    /**
     * Synchronized so that two first calls racing each other cannot create two instances.
     */
    public static synchronized MessageReceiptHandler getInstance() {
        if (instance == null) {
            instance = new MessageReceiptHandler();
        }
        return instance;
    }

    public void handle(ServerMessage message) {
        final List<PendingMessage> records = new ArrayList<PendingMessage>();
        // The content is cast to PendingList without a check, so a message with other content
        // throws ClassCastException on the caller's thread.
        for (MessageProtos.PendingRecord record : ((MessageProtos.PendingList) message.getContent()).getRecordsList()) {
            records.add(new PendingMessage(record));
        }
        // An empty push ends here and starts no task.
        if (records.isEmpty()) {
            return;
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                new ReadStatusHandler().handle(null, records, 0, null);
                return null;
            }
        });
    }
}
