/*
 * The content types that each content class sets in its constructor.
 */
package cn.jpush.im.android.api.enums;

/** Kind of a message's content. */
public enum ContentType {
    text, image, voice, video, file, location, custom, prompt, eventNotification
}
