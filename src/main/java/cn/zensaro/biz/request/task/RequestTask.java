/*
 * Each task turns its constructor's values into one protobuf Request, and toRequest() gives what
 * is sent. The answer comes in through handleMessage, which parses it and passes it through
 * deliver to onAnswer on TaskExecutor's executor. Subclasses change the command and the values, or
 * override parse and onAnswer.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.executor.TaskExecutor;
import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.zensaro.biz.request.RequestDispatcher;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.util.ApiHelper;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Collection;

// A request to the chat server: it carries the values its task was built with, and turns the server's answer into
// its callback's (code, message[, data]). The tasks only say what differs.
public abstract class RequestTask extends MessageHandler {
    // commands the chat server tells apart (the others are acknowledged alike, once what they name is known)
    public static final int REGISTER = 100, LOGIN = 101, SEND_SINGLE = 103, SEND_GROUP = 104,
            SEND_CHATROOM = 105, USER_INFO = 106, NICKNAME = 107, CREATE_GROUP = 108, CREATE_CHATROOM = 109,
            LEAVE_GROUP = 120, GROUP_OWNER = 126, ADD_GROUP_MEMBERS = 138, REMOVE_GROUP_MEMBERS = 151, UPLOAD = 1000;

    /**
     * Also the key that deliver removes from RequestDispatcher.pendingRequests.
     */
    protected final long rid;
    /**
     * Kept as a builder so subclass constructors can add fields after super; toRequest builds it
     * afresh on every call.
     */
    protected final RequestProtos.Request.Builder request;

    protected RequestTask(int cmd, long rid, long uid, Object... values) {
        this.rid = rid;
        request = RequestProtos.Request.newBuilder().setCmd(cmd).setRid(rid).setUid(uid);
        for (Object value : values) {
            // For example, values (42L, true, [7L, 8L], "x", null) give args [42, 1], members [7,
            // 8] and texts ["x", ""]. The order within each list follows the order of the values.
            if (value instanceof Number) {
                request.addArgs(((Number) value).longValue());
            } else if (value instanceof Boolean) {
                request.addArgs((Boolean) value ? 1 : 0);
            } else if (value instanceof Collection) {
                for (Object member : (Collection<?>) value) {
                    // An element that is not a Number throws ClassCastException.
                    request.addMembers(((Number) member).longValue());
                }
            } else if (value instanceof ByteString) {
                // There is only one data field, so a later ByteString replaces an earlier one.
                request.setData((ByteString) value);
            } else {
                // Null values also land here, since instanceof is false for null, so a null list
                // is sent as an empty text rather than as members.
                request.addTexts(value == null ? "" : value.toString());
            }
        }
    }

    public long getRid() {
        return rid;
    }

    public RequestProtos.Request toRequest() {
        return request.build();
    }

    // a successful answer (through MessageDispatcher)
    @Override
    public void handleMessage(ServerMessage message) {
        Object content = message.getContent();
        // This default is kept when the content is not a ByteString: id 0, empty desc and empty
        // data.
        RequestProtos.Answer answer = RequestProtos.Answer.getDefaultInstance();
        try {
            if (content instanceof ByteString) {
                answer = parse((ByteString) content);
            }
        } catch (InvalidProtocolBufferException e) {
            // A parse failure still goes to onAnswer with code 0, with the parser's message as
            // desc.
            answer = RequestProtos.Answer.newBuilder().setDesc(e.getMessage()).build();
        }
        deliver(0, answer);
    }

    protected RequestProtos.Answer parse(ByteString content) throws InvalidProtocolBufferException {
        return RequestProtos.Answer.parseFrom(content);
    }

    // the answer leaves the receiving thread; the request is no longer pending
    public final void deliver(final int code, final RequestProtos.Answer answer) {
        // Runs on the calling thread, so the entry is gone before onAnswer is even queued.
        RequestDispatcher.pendingRequests.remove(rid);
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                onAnswer(code, answer);
            }
        });
    }

    protected void onAnswer(int code, RequestProtos.Answer answer) {
        ApiHelper.postCallback(callback, code, answer.getDesc());
    }
}
