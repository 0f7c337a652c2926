/*
 * Sending goes created, then send_going, then success or send_fail.
 */
package cn.jpush.im.android.api.enums;

/** Delivery state of a message. */
public enum MessageStatus {
    created, send_going, send_success, send_fail, receive_going, receive_success, receive_fail
}
