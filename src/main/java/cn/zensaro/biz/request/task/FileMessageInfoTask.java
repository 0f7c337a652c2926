/*
 * Sends command 130 with args [message id, file size] and texts [media id, file name], all read
 * from info.
 */
package cn.zensaro.biz.request.task;

import cn.zensaro.biz.store.file.FileMessageInfo;

// Sends the info of a file message.
public class FileMessageInfoTask extends RequestTask {
    public FileMessageInfoTask(long uid, FileMessageInfo info, long rid) {
        super(130, rid, uid, info.getMessageId(), info.getFileSize(), info.getMediaId(), info.getFileName());
    }
}
