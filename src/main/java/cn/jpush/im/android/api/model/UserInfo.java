/*
 * Base for a user's profile, with enums for the editable fields and for gender.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

/**
 * A chat user's profile.
 */
public abstract class UserInfo {

    /**
     * The profile fields that updateMyInfo can change.
     */
    public enum Field {
        /**
         * Of these, updateMyInfo acts only on nickname.
         */
        nickname, birthday, signature, gender, region, address, extras
    }

    public enum Gender {
        unknown, male, female;

        /** The gender stored under its ordinal; null or unknown values give {@link #unknown}. */
        public static Gender get(Integer value) {
            // The mapping follows declaration order: get(1) is male, get(2) is female, and get(3)
            // or get(-1) is unknown, so reordering the constants changes what stored values mean.
            if (value == null || value < 0 || value >= values().length) {
                return unknown;
            }
            return values()[value];
        }
    }

    public abstract File getAvatarFile();

    public abstract String getUserName();

    public abstract String getAppKey();

    public abstract long getUserID();

    public abstract void setNickname(String nickname);

    public abstract String getNickname();

    public abstract String getNotename();

    public abstract int getNoDisturb();

    /**
     * Returns the profile's mTime value.
     */
    public abstract long getmTime();
}
