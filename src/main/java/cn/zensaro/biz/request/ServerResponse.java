/*
 * Parses a server reply from its raw head and body at construction; the head gives the request id
 * and result code, and the body becomes a ServerMessage.
 */
package cn.zensaro.biz.request;

import cn.jiguang.api.JResponse;
import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.zensaro.biz.protocol.proto.MessageEnvelope;

import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;

// An answer of the chat server: the head holds the request id and the result code, the body the message.
public class ServerResponse extends JResponse {
    /**
     * Set to -1 whenever head or body cannot be parsed: a bad head leaves rid at 0, while a bad
     * body keeps the parsed rid but leaves message null.
     */
    public int code;
    private long rid;
    private ServerMessage message;

    public ServerResponse(byte[] head, ByteBuffer body) {
        super(head, body);
        try {
            MessageEnvelope.ResponseHead responseHead = MessageEnvelope.ResponseHead.parseFrom(head);
            rid = responseHead.getRid();
            code = responseHead.getCode();
            // duplicate() gives the parser its own position, so reading does not move the buffer
            // held by the parent.
            message = new ServerMessage(MessageEnvelope.ResponseBody.parseFrom(body.duplicate()));
        } catch (InvalidProtocolBufferException e) {
            code = -1;
        }
    }

    public long getRid() {
        return rid;
    }

    public ServerMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ServerResponse{rid=" + rid + ", code=" + code + ", message=" + message + "}";
    }
}
