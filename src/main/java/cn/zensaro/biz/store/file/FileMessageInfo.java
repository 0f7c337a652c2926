/*
 * An immutable holder, filled once by its constructor. FileMessageInfoTask reads it and sends
 * messageId and fileSize as args and mediaId and fileName as texts.
 */
package cn.zensaro.biz.store.file;

/** The info of a file message that is told to the server: the message, the uploaded file's media id, name and size. */
public class FileMessageInfo {
    private final long messageId;
    private final String mediaId;
    private final String fileName;
    private final long fileSize;

    /**
     * No value is checked here, and a null mediaId or fileName is later sent as an empty text.
     */
    public FileMessageInfo(long messageId, String mediaId, String fileName, long fileSize) {
        this.messageId = messageId;
        this.mediaId = mediaId;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
