/*
 * Wraps one response body from the chat server, decoding its content bytes at construction into
 * the protobuf type that its type number selects. Unknown types keep the raw ByteString, which
 * ResponseRouter.route() later parses as an Answer; a decode failure is thrown from the
 * constructor.
 */
package cn.zensaro.biz.protocol.message;

import cn.zensaro.biz.protocol.proto.ChatRoomProtos;
import cn.zensaro.biz.protocol.proto.GroupProtos;
import cn.zensaro.biz.protocol.proto.MessageEnvelope;
import cn.zensaro.biz.protocol.proto.MessageProtos;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

// A message of the chat server; its content is decoded by its type (other types keep the raw bytes).
public class ServerMessage {
    private final int type;
    private final MessageEnvelope.MessageMeta meta;
    private final Object content;

    public ServerMessage(MessageEnvelope.ResponseBody body) throws InvalidProtocolBufferException {
        type = body.getType();
        meta = body.getMeta();
        // Decoding happens eagerly, so an undecodable body fails here and ServerResponse records
        // it as code -1.
        content = decode(type, body.getContent());
    }

    private static Object decode(int type, ByteString bytes) throws InvalidProtocolBufferException {
        switch (type) {
            case 13:
                return MessageProtos.EventNotification.parseFrom(bytes);
            case 14:
                return MessageProtos.GroupListProto.parseFrom(bytes);
            case 40:
            // These three type numbers share one payload layout.
            case 60:
            case 63:
                return MessageProtos.PendingList.parseFrom(bytes);
            case 48:
                return ChatRoomProtos.ChatRoomMessage.parseFrom(bytes);
            case 54:
                return ChatRoomProtos.ChatRoomNotification.parseFrom(bytes);
            case 58:
                return MessageProtos.CommandMessage.parseFrom(bytes);
            case 68:
                return GroupProtos.GroupEvent.parseFrom(bytes);
            default:
                // The bytes are returned unchanged; callers test the content with instanceof to
                // tell this case apart.
                return bytes;
        }
    }

    public int getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }

    public MessageEnvelope.MessageMeta getMeta() {
        return meta;
    }

    @Override
    public String toString() {
        return "ServerMessage{type=" + type + ", content=" + content + "}";
    }
}
