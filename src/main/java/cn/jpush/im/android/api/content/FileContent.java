/*
 * File content, tagged with the file content type.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** A file. */
public class FileContent extends MediaContent {
    /**
     * Private, with no accessor here.
     */
    private String fileName;

    public FileContent() {
        this.contentType = ContentType.file;
    }
}
