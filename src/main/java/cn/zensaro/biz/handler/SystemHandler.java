/*
 * Converts offline-message pushes into PendingMessage lists and processes each batch on one worker
 * thread. Batches therefore run in the order they were submitted and never at the same time.
 * stop() cancels queued and running work, then installs a fresh worker so that later pushes still
 * run.
 */
package cn.zensaro.biz.handler;

import cn.zensaro.biz.event.handler.OfflineMessageHandler;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.zensaro.biz.protocol.proto.MessageProtos;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Offline-message records from the server (message type 63), handed to OfflineMessageHandler on the system worker.
public class SystemHandler {
    private static SystemHandler instance;
    /**
     * Single-threaded, so batches run strictly one after another; stop() replaces it, which is why
     * it is not final.
     */
    private ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized SystemHandler getInstance() {
        if (instance == null) {
            instance = new SystemHandler();
        }
        return instance;
    }

    /**
     * Shares the lock with stop(), so handle always sees the worker installed after a stop and
     * never submits to one that was just shut down, which would throw RejectedExecutionException.
     */
    public synchronized void handle(ServerMessage message) {
        final List<PendingMessage> records = new ArrayList<PendingMessage>();
        for (MessageProtos.PendingRecord record : ((MessageProtos.PendingList) message.getContent()).getRecordsList()) {
            records.add(new PendingMessage(record));
        }
        if (records.isEmpty()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                new OfflineMessageHandler(false).handle(null, records, 0, null);
            }
        });
    }

    public synchronized void stop() {
        // shutdownNow drops queued batches and interrupts the running one; their records are not
        // resubmitted here.
        worker.shutdownNow();
        worker = Executors.newSingleThreadExecutor();
    }
}
