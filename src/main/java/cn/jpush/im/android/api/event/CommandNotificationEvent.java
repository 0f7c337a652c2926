/*
 * Carries a command message together with its sender, its target and a type read from a wire
 * value.
 */
package cn.jpush.im.android.api.event;

/** A transparent command sent to this user, a group or this user's other devices. */
public class CommandNotificationEvent {
    public enum Type {
        /**
         * Each type carries its wire value: 3, 4 or 5.
         */
        single(3), group(4), self(5);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /** The type with the given wire value, or null. */
        public static Type get(int value) {
            // Scans the values in order: get(4) gives group, and get(0) gives null.
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private final long senderUid;
    private final long targetId;
    private final Type type;
    private final String msg;

    public CommandNotificationEvent(long senderUid, long targetId, Type type, String msg) {
        this.senderUid = senderUid;
        this.targetId = targetId;
        this.type = type;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
