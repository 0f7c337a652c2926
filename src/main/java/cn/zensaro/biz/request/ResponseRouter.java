/*
 * Static helpers linking request tasks to the transport: send() serialises a task's request and
 * hands it to JCoreInterface, route() passes a failed response to the task pending under its
 * request id, and routeMessage() hands a server message to that task. Tasks are looked up in
 * RequestDispatcher.pendingRequests by request id.
 */
package cn.zensaro.biz.request;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.request.task.MessageHandler;
import cn.zensaro.biz.request.task.RequestTask;
import cn.zensaro.biz.request.task.SendMessageTask;
import cn.zensaro.common.callback.SendCallback;
import cn.zensaro.common.log.Logger;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

// Between the request tasks and the transport: sends a task's request, and routes the server's answers to the
// task that waits for them.
public final class ResponseRouter {
    private static final String TAG = "ResponseRouter";

    private ResponseRouter() {
    }

    public static void send(MessageHandler handler, SendCallback sendCallback) {
        if (handler == null) {
            return;
        }
        // Only send-message tasks take a send callback; for other handlers the callback is
        // ignored.
        if (sendCallback != null && handler instanceof SendMessageTask) {
            ((SendMessageTask) handler).setSendCallback(sendCallback);
        }
        JCoreInterface.sendRequest(((RequestTask) handler).toRequest().toByteArray());
    }

    // an error answer goes to its waiting task; true when it was delivered
    public static boolean route(ServerResponse response) {
        if (response.code == 0) {
            // A zero code is not routed here; the method returns false.
            return false;
        }
        MessageHandler handler = RequestDispatcher.pendingRequests.get(response.getRid());
        if (!(handler instanceof RequestTask)) {
            return false;
        }
        // The task always gets an Answer: the default instance when the content is not raw bytes
        // or cannot be parsed, so answer handlers can read its fields without a null check.
        RequestProtos.Answer answer = RequestProtos.Answer.getDefaultInstance();
        ServerMessage message = response.getMessage();
        if (message != null && message.getContent() instanceof ByteString) {
            try {
                answer = RequestProtos.Answer.parseFrom((ByteString) message.getContent());
            } catch (InvalidProtocolBufferException e) {
                Logger.warn(TAG, "answer " + response.getRid() + " unreadable: " + e.getMessage());
            }
        }
        ((RequestTask) handler).deliver(response.code, answer);
        return true;
    }

    // a message that answers a request (by its id)
    public static void routeMessage(long rid, ServerMessage message) {
        MessageHandler handler = RequestDispatcher.pendingRequests.get(rid);
        // A message with no pending task for its id is dropped silently.
        if (handler != null) {
            handler.handleMessage(message);
        }
    }
}
