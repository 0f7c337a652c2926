package cn.zensaro.biz.handler;

import cn.zensaro.biz.event.handler.group.EventTaskFactory;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.zensaro.biz.protocol.proto.MessageProtos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Group events from the server (message type 40), run one after another on the group worker.
public class GroupHandler {
    private static GroupHandler instance;
    private ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized GroupHandler getInstance() {
        if (instance == null) {
            instance = new GroupHandler();
        }
        return instance;
    }

    public synchronized void handle(ServerMessage message) {
        final MessageProtos.PendingList events = (MessageProtos.PendingList) message.getContent();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (MessageProtos.PendingRecord record : events.getRecordsList()) {
                    EventTaskFactory.create(new PendingMessage(record)).execute();
                }
            }
        });
    }

    public synchronized void stop() {
        worker.shutdownNow();
        worker = Executors.newSingleThreadExecutor();
    }
}
