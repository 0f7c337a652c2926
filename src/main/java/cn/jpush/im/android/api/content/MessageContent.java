/*
 * Base of all message content: a content type that subclasses set in their constructors, plus
 * typed extras kept in three maps.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

/** The content of a message, with the extras the sender attached to it. */
public abstract class MessageContent {
    protected ContentType contentType;
    /**
     * Extras are kept by value type in three maps, so one key can exist once in each of them.
     */
    protected final Map<String, String> stringExtras = new HashMap<>();
    protected final Map<String, Number> numExtras = new HashMap<>();
    protected final Map<String, Boolean> booleanExtras = new HashMap<>();

    public ContentType getContentType() {
        return contentType;
    }

    public void setStringExtra(String key, String value) {
        // Setting a key a second time keeps only the last value.
        stringExtras.put(key, value);
    }

    public void setNumberExtra(String key, Number value) {
        numExtras.put(key, value);
    }

    public void setBooleanExtra(String key, Boolean value) {
        booleanExtras.put(key, value);
    }

    /**
     * Adds to the string extras only, overwriting equal keys and keeping the others; a null map
     * throws NullPointerException.
     */
    public void setExtras(Map<String, String> extras) {
        stringExtras.putAll(extras);
    }

    /** Whether the media of this content is fetched as soon as the message arrives. */
    public boolean needAutoDownloadWhenRecv() {
        // Subclasses whose media must be fetched on receipt override this to return true.
        return false;
    }
}
