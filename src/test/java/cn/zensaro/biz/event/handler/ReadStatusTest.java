/*
 * Checks that read updates delivered as pending records reach a stored message. A kind 201 record
 * pushed through the feed as message type 60 marks the listed message id read. A kind 200 record
 * handed directly to ReadStatusHandler marks the conversation's earlier message read and answers
 * the callback with 0. Both tests create conversation 10 and a message in it before the record
 * arrives, so there is a message to update.
 */
package cn.zensaro.biz.event.handler;

import static com.altero.www.TestBackend.await;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import cn.zensaro.biz.ChatServerFeed;
import cn.zensaro.biz.event.proto.model.PendingMessage;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.api.BasicCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

// Job: read receipts and read counts from the server update the conversation and answer the callback
// (offline messages: their grouping key is a hidden string).
@RunWith(RobolectricTestRunner.class)
public class ReadStatusTest {
    @Rule
    public ChatServerFeed feed = new ChatServerFeed();

    /**
     * Builds one pending record. The kind goes into the group id field, and the sender is always
     * uid 2 with create time 5000. The JSON becomes the UTF-8 content, and msgIds may be empty, as
     * in the read-count test.
     */
    private static MessageProtos.PendingRecord record(int kind, String json, Long... msgIds) {
        return MessageProtos.PendingRecord.newBuilder().setGroupId(kind).setFromUid(2).setCtime(5000)
                .setContent(ByteString.copyFromUtf8(json)).addAllMsgIds(java.util.Arrays.asList(msgIds)).build();
    }

    @Test
    public void readReceiptMarksTheMessagesRead() {
        Conversation2 group = ConversationManager.getInstance().createConversation(10);
        // The 5001 here matches the single msg id that the receipt below lists.
        ChatMessage message = (ChatMessage) group.createMessage(new TextContent("hi"), "", "me", "key", 1000, 5001, "");

        feed.serverSends(60, MessageProtos.PendingList.newBuilder()
                .addRecords(record(201, "{\"target\":10,\"type\":4}", 5001L)).build());

        // Delivery runs asynchronously, so the test polls until the read state becomes 1 rather
        // than asserting at once.
        await(() -> message.getReadState() == 1);
    }

    @Test
    public void readCountMarksTheEarlierMessagesReadAndAnswersTheCallback() {
        Conversation2 group = ConversationManager.getInstance().createConversation(10);
        ChatMessage message = (ChatMessage) group.createMessage(new TextContent("hi"), "", "me", "key", 1000, 5002, "");
        // A one-element array lets the anonymous callback store the code, and -1 means no answer
        // yet.
        final int[] answer = {-1};
        // The handler is called directly with a null first argument and 0, so the feed takes no
        // part, and the record lists no message ids.
        new ReadStatusHandler().handle(null, Collections.singletonList(new PendingMessage(
                record(200, "{\"target\":10,\"type\":4}"))), 0, new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                answer[0] = code;
            }
        });

        // The read state is asserted only after the callback has answered 0.
        await(() -> answer[0] == 0);
        assertEquals(1, message.getReadState());
    }
}
