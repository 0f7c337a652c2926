package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

// Handles one batch of records from the server: first reads them (handleResult), then acts on them (execute).
public abstract class BaseResultHandler {
    protected abstract void handleResult(String uidStr, List<PendingMessage> requests, int serial);

    protected abstract void execute(List<PendingMessage> requests, BasicCallback callback);

    public final void handle(String uidStr, List<PendingMessage> requests, int serial, BasicCallback callback) {
        handleResult(uidStr, requests, serial);
        execute(requests, callback);
    }
}
