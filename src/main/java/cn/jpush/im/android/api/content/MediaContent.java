/*
 * Base for content backed by a media file.
 */
package cn.jpush.im.android.api.content;

/** Content with a media file: its id on the server and its local copy. */
public abstract class MediaContent extends MessageContent {
    /**
     * mediaID has a getter only, and localPath a setter only.
     */
    protected String mediaID;
    protected String localPath;

    public String getMediaID() {
        return mediaID;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
