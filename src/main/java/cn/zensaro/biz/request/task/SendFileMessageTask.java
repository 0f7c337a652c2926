/*
 * Sends UPLOAD with flag as an arg of 1 or 0 and the bytes as data. Answer parsing is skipped, so
 * the raw reply bytes reach the callback.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.util.ApiHelper;

import com.google.protobuf.ByteString;

// Uploads bytes; the answer is the server's bytes, handed to the callback as they are.
public class SendFileMessageTask extends RequestTask {
    public SendFileMessageTask(long uid, long rid, boolean flag, ByteString bytes) {
        super(UPLOAD, rid, uid, flag, bytes);
    }

    @Override
    protected RequestProtos.Answer parse(ByteString content) {
        // Never throws, so every reply arrives with id 0 and an empty desc.
        return RequestProtos.Answer.newBuilder().setData(content).build();
    }

    @Override
    protected void onAnswer(int code, RequestProtos.Answer answer) {
        ApiHelper.postCallback(callback, code, answer.getDesc(), answer.getData());
    }
}
