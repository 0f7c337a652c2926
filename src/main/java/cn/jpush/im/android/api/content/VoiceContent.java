/*
 * Voice content that is downloaded when it is received.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** A voice recording. */
public class VoiceContent extends MediaContent {
    /**
     * Private, with no accessor here.
     */
    private int duration;

    public VoiceContent() {
        this.contentType = ContentType.voice;
    }

    /**
     * Voice is fetched as soon as its message arrives.
     */
    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }
}
