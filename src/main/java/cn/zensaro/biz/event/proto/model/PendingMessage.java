package cn.zensaro.biz.event.proto.model;

import cn.zensaro.biz.protocol.proto.MessageProtos;

import com.google.protobuf.ByteString;

import java.util.List;

// One record of a group event, read receipt or offline message, read under the names its handlers use.
public class PendingMessage {
    private final MessageProtos.PendingRecord record;

    public PendingMessage(MessageProtos.PendingRecord record) {
        this.record = record;
    }

    public long getMsgId() {
        return record.getMsgId();
    }

    public int getEventType() {
        return record.getEventType();
    }

    public long getOperatorId() {
        return record.getFromUid();
    }

    public long getFromUserId() {
        return record.getFromUid();
    }

    public long getUid() {
        return record.getFromUid();
    }

    public long getGroupId() {
        return record.getGroupId();
    }

    public long getTargetGroupId() {
        return record.getGroupId();
    }

    public List<Long> getMemberIds() {
        return record.getMemberUidsList();
    }

    public List<Long> getMembers() {
        return record.getMemberUidsList();
    }

    public ByteString getExtraBytes() {
        return record.getContent();
    }

    public ByteString getData() {
        return record.getContent();
    }

    public ByteString getContent() {
        return record.getContent();
    }

    public long getTimestamp() {
        return record.getCtime();
    }

    public long getTime() {
        return record.getCtime();
    }

    public int getActionType() {
        return record.getActionType();
    }

    public List<Long> getMsgIdsList() {
        return record.getMsgIdsList();
    }
}
