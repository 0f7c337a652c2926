/*
 * Base type for a group member, with role values used on the wire.
 */
package cn.jpush.im.android.api.model;

/** A member of a chat group. */
public abstract class GroupMemberInfo {
    public enum Type {
        /**
         * The values do not follow declaration order (owner 1, keeper 2, member 0), so use
         * getValue, never ordinal.
         */
        group_owner(1), group_keeper(2), group_member(0);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract long getJoinGroupTime();

    public abstract String getDisplayName();
}
