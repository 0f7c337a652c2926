/*
 * Holds the Gson-mapped shapes of the server's JSON plus one converter, toUser, which maps a
 * parsed UserEntity onto a CachedUser. Field names in these classes are the wire keys, so renaming
 * a field stops it from being filled without any error.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.common.util.JsonUtil;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** The JSON bodies the SDK reads (Gson, field names as on the wire). */
public final class JsonModels {
    private JsonModels() {
    }

    /** A user as the server describes it; null when the JSON holds none. */
    public static CachedUser toUser(String json) {
        // A null body, as get() returns on failure, ends here before parsing, so callers can pass
        // get()'s result straight in.
        UserEntity entity = json == null ? null : JsonUtil.fromJson(json, UserEntity.class);
        if (entity == null) {
            return null;
        }
        CachedUser user = new CachedUser();
        user.setUserID(entity.uid);
        user.setUserName(entity.username);
        user.setAppKey(entity.appkey);
        user.setNickname(entity.nickname);
        user.setAvatar(entity.avatar);
        user.setSignature(entity.signature);
        user.setRegion(entity.region);
        user.setAddress(entity.address);
        // Only profile fields and mtime are copied; note, blacklist and friend data are absent
        // from this body and keep their defaults.
        user.setmTime(entity.mtime);
        // A missing gender is stored as an empty string, never as null.
        user.setGenderText(entity.gender == null ? "" : entity.gender);
        return user;
    }

    /**
     * A missing uid or mtime parses as 0.
     */
    static class UserEntity {
        long uid;
        String username;
        String appkey;
        String nickname;
        String avatar;
        String signature;
        String region;
        String address;
        String gender;
        long mtime;
    }

    /** A user's note name and note text. */
    public static class ContactInfoEntity {
        public String memo_name;
        public String memo_others;
    }

    /** A blacklisted user and when it was blacklisted. */
    public static class BlacklistEntity {
        public long ctime;
        public UserInfo userInfo;
    }

    /** The new owner after the owner left a group. */
    public static class NewOwnerDescription {
        /**
         * Boxed, so an absent key reads as null rather than 0.
         */
        public Long new_owner;
    }

    /** A user's nickname. */
    public static class NicknameDescription {
        public String nickname;
    }

    /** A change of a group's info: what changed and its new value. */
    public static class UpdateEntity {
        public enum Type {
            /**
             * The constants are named like the wire text, while the int given to each is what
             * getTypeFromValue matches.
             */
            group_info_updated(0), group_type_changed(1), group_max_member_count_changed(2);

            private final int value;

            Type(int value) {
                this.value = value;
            }

            /** The type with this value, or null. */
            public static Type getTypeFromValue(int value) {
                // A linear scan of three constants; an unknown number gives null, which callers
                // must check before switching on the result.
                for (Type type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                return null;
            }
        }

        /**
         * The raw number; Type.getTypeFromValue turns it into the enum.
         */
        public int type;
        public String result;
    }

    /** Messages of a conversation that the peer has read. */
    public static class ReadReceiptEntity {
        /**
         * Boxed, so a missing target reads as null.
         */
        public Long target;
        public int type;
        private List<Long> msgIds;

        public List<Long> getMsgIds() {
            return msgIds;
        }

        public void setMsgIds(List<Long> msgIds) {
            this.msgIds = msgIds;
        }

        /**
         * Creates the list on first use, then appends; ids already present are added again rather
         * than merged, and a null argument throws NullPointerException.
         */
        public void addToMsgIdList(List<Long> ids) {
            if (msgIds == null) {
                msgIds = new ArrayList<>();
            }
            msgIds.addAll(ids);
        }

        @Override
        public String toString() {
            return "ReadReceiptEntity{target=" + target + ", type=" + type + ", msgIds=" + msgIds + "}";
        }
    }

    /** How far the peer has read a conversation. */
    public static class ReadCntUpdateEntity {
        public long target;
        public int type;
        public long mTime;
    }
}
