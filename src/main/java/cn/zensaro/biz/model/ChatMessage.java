/*
 * Subclass of the SDK's Message that adds sender, target, read-state and server-id fields. It
 * fills the superclass's inherited createTime, content, contentType and targetType through its own
 * setters. Each instance takes a process-wide local id from a shared counter; toJson writes the
 * sending form, and clone makes a shallow copy.
 */
package cn.zensaro.biz.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import java.util.concurrent.atomic.AtomicInteger;

/** A message as the SDK keeps it. */
public class ChatMessage extends cn.jpush.im.android.api.model.Message implements Cloneable {
    /**
     * Shared by all instances; it starts at 1 and is not persisted, so local ids restart in each
     * process and are unique only within it.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /**
     * Assigned once, at construction. clone() copies this field too, so a clone carries the same
     * id as its source.
     */
    private final int id = NEXT_ID.getAndIncrement();
    /**
     * Boxed and 0 until a server id is set; setServerMessageId accepts null, which is why
     * Conversation2.getMessage checks for it.
     */
    private Long serverMessageId = 0L;
    private String contentTypeName;
    private MessageStatus status;
    private MessageDirect direct;
    private String targetID;
    private String targetAppKey;
    private Object targetInfo;
    private UserInfo fromUser;
    private String fromName;
    private Integer fromNameFlag = 0;
    private String fromID;
    private String fromAppKey;
    private boolean atMe;
    private boolean atAll;
    private long senderUserInfoMTime;
    /**
     * 0 until Conversation2 marks the message as read by the peer, which sets it to 1.
     */
    private int readState;
    private int unreceiptCnt;
    private long unreceiptMtime;
    private MessageSendingOptions sendingOptions;

    public int getId() {
        return id;
    }

    public Long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(Long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    /**
     * Writes the inherited field; Conversation2 compares this value to decide whether a message is
     * the latest.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setContentTypeName(String contentTypeName) {
        this.contentTypeName = contentTypeName;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserInfo fromUser) {
        this.fromUser = fromUser;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public Integer getFromNameFlag() {
        return fromNameFlag;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public boolean isAtAll() {
        return atAll;
    }

    public long getSenderUserInfoMTime() {
        return senderUserInfoMTime;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setUnreceiptCnt(int unreceiptCnt) {
        this.unreceiptCnt = unreceiptCnt;
    }

    public long getUnreceiptMtime() {
        return unreceiptMtime;
    }

    public void setUnreceiptMtime(long unreceiptMtime) {
        this.unreceiptMtime = unreceiptMtime;
    }

    public MessageSendingOptions getSendingOptions() {
        return sendingOptions;
    }

    /** The message as it is sent (the wire JSON MessageParser reads). */
    public String toJson() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        // Enums are written through String.valueOf, so a null target or content type becomes the
        // text "null".
        json.addProperty("target_type", String.valueOf(getTargetType()));
        json.addProperty("target_id", targetID);
        json.addProperty("target_appkey", targetAppKey);
        json.addProperty("from_id", fromID);
        json.addProperty("from_appkey", fromAppKey);
        json.addProperty("msg_type", String.valueOf(getContentType()));
        // A new Gson per call serializes the content by reflection over its fields; null content
        // gives a JSON null.
        json.add("msg_body", new com.google.gson.Gson().toJsonTree(getContent()));
        json.addProperty("create_time", getCreateTime());
        return json.toString();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable; the AssertionError marks that.
            throw new AssertionError(e);
        }
    }
}
