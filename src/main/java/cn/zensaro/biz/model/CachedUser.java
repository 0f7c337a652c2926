/*
 * Subclass of the SDK's UserInfo that keeps every user field locally and overrides the getters to
 * read them. Profile data from the server sits beside local data such as note name, blacklist and
 * no-disturb flags. copyFrom merges another instance into this one, with flags choosing which
 * local groups are overwritten, and getDisplayName chooses the name to show.
 */
package cn.zensaro.biz.model;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;

import java.io.File;
import java.util.Map;

/** A user as the SDK keeps it (database row and memory cache). */
public class CachedUser extends UserInfo {
    private long userID;
    private String userName;
    private String nickname;
    /**
     * Not in the server user JSON read by toUser; it changes only through its setter or copyFrom
     * with withFriend.
     */
    private String notename;
    private String noteText;
    private String signature;
    private String avatarFilePath;
    private String region;
    private String address;
    private String birthday;
    private int star;
    /**
     * An int flag, not a boolean; copyFrom takes it only when withBlacklist is true.
     */
    private int blacklist;
    private int noDisturb;
    private boolean friend;
    private String extras;
    private Map<?, ?> userExtras;
    /**
     * The server's gender text, never null when built by toUser; it is separate from gender, which
     * is not derived from it.
     */
    private String genderText;
    /**
     * Starts as unknown and changes only through setGender or copyFrom.
     */
    private Gender gender = Gender.unknown;
    private String avatar;
    private long mTime;
    private String appKey;
    private int userType;
    private int flagState;
    private boolean noteFlag;
    private int secondaryFlag;

    /** The note name, else the nickname, else the user name; the note name only if withNoteName. */
    public String getDisplayName(boolean withNoteName) {
        // TextUtils.isEmpty treats null and "" alike, so an empty note name falls through to the
        // nickname; e.g. note "" and nickname "Ann" give "Ann".
        if (withNoteName && !TextUtils.isEmpty(notename)) {
            return notename;
        }
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        // No emptiness check here: a user with neither name gets userName as it is, possibly null
        // or empty.
        return userName;
    }

    public String getDisplayName() {
        return getDisplayName(true);
    }

    /** Takes the other user's profile; blacklist, no-disturb and friend data (with notes) only when asked. */
    public void copyFrom(CachedUser other, boolean withBlacklist, boolean withNoDisturb, boolean withFriend) {
        // other must not be null. userID, birthday, userExtras, userType, flagState, noteFlag and
        // secondaryFlag are never taken from other, so this object keeps its own id even when
        // other is a different user.
        userName = other.userName;
        nickname = other.nickname;
        signature = other.signature;
        genderText = other.genderText;
        gender = other.gender;
        avatarFilePath = other.avatarFilePath;
        region = other.region;
        avatar = other.avatar;
        appKey = other.appKey;
        star = other.star;
        address = other.address;
        mTime = other.mTime;
        extras = other.extras;
        // A false flag keeps this object's own value; e.g. withFriend false keeps the current note
        // name even if other has a different one.
        if (withBlacklist) {
            blacklist = other.blacklist;
        }
        if (withNoDisturb) {
            noDisturb = other.noDisturb;
        }
        if (withFriend) {
            friend = other.friend;
            notename = other.notename;
            noteText = other.noteText;
        }
    }

    @Override
    public File getAvatarFile() {
        // Builds a new File on every call, or returns null when no path is stored; the file need
        // not exist.
        return avatarFilePath == null ? null : new File(avatarFilePath);
    }

    @Override
    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getNotename() {
        return notename;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAvatarFilePath() {
        return avatarFilePath;
    }

    public void setAvatarFilePath(String avatarFilePath) {
        this.avatarFilePath = avatarFilePath;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    @Override
    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setUserExtras(Map<?, ?> userExtras) {
        this.userExtras = userExtras;
    }

    public String getGenderText() {
        return genderText;
    }

    public void setGenderText(String genderText) {
        this.genderText = genderText;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public long getmTime() {
        return mTime;
    }

    /**
     * Filled from the JSON key mtime by JsonModels.toUser and copied by copyFrom.
     */
    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setFlagState(int flagState) {
        this.flagState = flagState;
    }

    public void setNoteFlag(boolean noteFlag) {
        this.noteFlag = noteFlag;
    }

    public void setSecondaryFlag(int secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }
}
