/*
 * An exception that carries only a message.
 */
package cn.jpush.im.android.api.exceptions;

/** A failure inside the chat SDK. */
public class JMessageException extends Exception {
    public JMessageException(String message) {
        super(message);
    }
}
