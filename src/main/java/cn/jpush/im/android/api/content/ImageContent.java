/*
 * Image content: dimensions, a local thumbnail path, and a download when it is received.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** An image, with its size and local thumbnail. */
public class ImageContent extends MediaContent {
    /**
     * Width and height have getters only and stay 0 unless set inside this class.
     */
    private int width;
    private int height;
    private String localThumbnailPath;

    public ImageContent() {
        this.contentType = ContentType.image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setLocalThumbnailPath(String localThumbnailPath) {
        this.localThumbnailPath = localThumbnailPath;
    }

    /**
     * Images are fetched as soon as their message arrives, overriding the base default of false.
     */
    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }
}
