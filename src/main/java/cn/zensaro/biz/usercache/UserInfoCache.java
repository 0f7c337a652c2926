/*
 * Keeps an in-memory map of user records, keyed by user ID, in front of the UserDao database
 * layer, and shares it through one lazily created instance. Reads check the map first; on a miss
 * they load the record from UserDao and store it, and getUsers does the same for many IDs with a
 * single batch load. Every updater writes the database first and then patches the cached object
 * only if one is already held, so updaters never add entries to the map. Column keys come from a
 * string table that the static initializer fills at class load. The anonymous transaction in
 * updateContactInfos has its own separate table.
 */
package cn.zensaro.biz.usercache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.zensaro.common.log.Logger;
import cn.zensaro.common.util.JsonUtil;
import cn.zensaro.core.cache.Cache;
import cn.zensaro.core.cache.impl.HashCache;
import cn.zensaro.core.db.TransactionContext;
import cn.zensaro.biz.conversation.DbAccess;
import cn.zensaro.biz.conversation.UserDao;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserInfoCache {
    /**
     * Eighteen slots filled by the static initializer and used as ContentValues keys and update
     * arguments. Methods that touch the same field share an index: 14 for the flag state, 8 for
     * the secondary flag, and 2, 4 and 3 for the note flag, note name and note text.
     */
    private static final String[] encodedStrings;
    private static UserInfoCache instance;
    /**
     * Maps user ID to the live CachedUser object. Updaters mutate these objects in place rather
     * than replacing them, so callers holding a returned CachedUser see later updates.
     */
    private Cache<Long, CachedUser> userCache = new HashCache<>();

    private UserInfoCache() {}

    /**
     * Goes straight to UserDao with the caller's database handle and neither reads nor fills
     * userCache. The static pass-throughs below behave the same way.
     */
    public static long getUserIdByDb(SQLiteDatabase db, String name) {
        return UserDao.findUserId(db, name);
    }

    /**
     * The method is synchronized on the class, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized UserInfoCache getInstance() {
        if (instance == null) {
            instance = new UserInfoCache();
        }
        return instance;
    }

    /**
     * Like the other static lookups here, this reads the database on every call and ignores any
     * cached copy.
     */
    public static int getBlacklist(long userId) {
        return UserDao.getBlacklist(userId);
    }

    public static long lookupUserId(String username, String appKey) {
        return UserDao.findUserIdByKey(username, appKey);
    }

    public static List<UserInfo> getAllUsers() {
        return UserDao.getAllUsers();
    }

    /**
     * Returns null both for an ID that was never loaded and after clearCache. Callers treat null
     * as a miss, never as "user does not exist".
     */
    private CachedUser getCachedUser(long userId) {
        return this.userCache.get(Long.valueOf(userId));
    }

    /**
     * Skips entries with a null key or value, so IDs that a batch load could not resolve stay
     * uncached. Always returns true.
     */
    private boolean cacheAll(Map<Long, CachedUser> users) {
        for (Map.Entry<Long, CachedUser> entry : users.entrySet()) {
            if (!(entry.getKey() == null || entry.getValue() == null)) {
                this.userCache.put(entry.getKey(), entry.getValue());
            }
        }
        return true;
    }

    public static int getNoDisturb(long userId) {
        return UserDao.getNoDisturb(userId);
    }

    /**
     * Keys the entry by the object's own getUserID(), replacing any earlier object for that ID.
     * Null input is rejected with false.
     */
    private boolean cacheUser(CachedUser user) {
        if (user == null) {
            return false;
        }
        this.userCache.put(Long.valueOf(user.getUserID()), user);
        return true;
    }

    public static int isFriend(long userId) {
        return UserDao.isFriend(userId);
    }

    public static String getNoteName(long userId) {
        return UserDao.getNoteName(userId);
    }

    public static String getNoteText(long userId) {
        return UserDao.getNoteText(userId);
    }

    public static String[] getUserKeys(long userId) {
        return UserDao.getUserKeys(userId);
    }

    /**
     * Read-through lookup. A database miss is not remembered, so asking again for an absent ID
     * queries UserDao each time.
     */
    public final CachedUser getUser(long userId) {
        CachedUser user = getCachedUser(userId);
        if (user == null) {
            // Caching happens only on a successful load, so a later cache miss for the same ID
            // tries the database again.
            user = UserDao.getUser(userId);
            if (user != null) {
                cacheUser(user);
            }
        }
        return user;
    }

    public final CachedUser getUserByNameAndAppKey(String username, String appKey) {
        // The ID is resolved from name and app key first, then the same cache-then-database path
        // as getUser is followed.
        long userId = UserInfoHelper.getUserId(username, appKey);
        CachedUser user = getCachedUser(userId);
        if (user == null) {
            user = UserDao.getUser(userId);
            if (user != null) {
                cacheUser(user);
            }
        }
        return user;
    }

    /**
     * Returns null for a null collection and an empty list for an empty one. Result order follows
     * the first occurrence of each ID in the input, and duplicates collapse. Example: for IDs [3,
     * 5, 3] with only 5 cached, usersMap holds keys 3 then 5, and usersToLoad is {3: null}. If the
     * load finds user 3 the result is [u3, u5]; if not, it is [u5].
     */
    public final List<CachedUser> getUsers(Collection<Long> userIds) {
        if (userIds == null) {
            return null;
        }
        // LinkedHashMap keeps input order while the batch-loaded values are merged back into their
        // original positions.
        Map<Long, CachedUser> usersMap = new LinkedHashMap<>();
        Map<Long, CachedUser> usersToLoad = new HashMap<>();
        List<CachedUser> selectedUsers = new ArrayList<>();
        for (Long id : userIds) {
            long userId = id.longValue();
            CachedUser cachedUser = getCachedUser(userId);
            // A null placeholder is stored for misses so the key keeps its position before its
            // value is known.
            usersMap.put(Long.valueOf(userId), cachedUser);
            if (cachedUser == null) {
                usersToLoad.put(Long.valueOf(userId), null);
            }
        }
        // Users missing from the cache are loaded from the database in one batch
        if (usersToLoad.size() > 0) {
            UserDao.loadUsers(usersToLoad);
            // Whatever UserDao.loadUsers leaves in the map is cached; entries it leaves null are
            // skipped by cacheAll.
            cacheAll(usersToLoad);
            // putAll overwrites the placeholders in place, which keeps their order.
            usersMap.putAll(usersToLoad);
        }
        selectedUsers.addAll(usersMap.values());
        // Drops every ID that was neither cached nor found in the database.
        selectedUsers.removeAll(java.util.Collections.singleton(null));
        return selectedUsers;
    }

    /**
     * Every map entry is written to the database, including keys not mirrored below. Only seven
     * known fields are copied onto a cached object. Values must match the casts below: gender an
     * Integer, extras a Map, the rest Strings; otherwise a ClassCastException is thrown after the
     * database write.
     */
    public final void updateUserInfo(long userId, Map<String, Object> updates) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> entry : updates.entrySet()) {
            // Extras are stored serialized, every other field as its string value
            if (UserInfo.Field.extras.toString().equals(entry.getKey())) {
                values.put(entry.getKey(), JsonUtil.toJson(entry.getValue()));
            } else {
                // String.valueOf turns a null value into the text "null" in the database.
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        UserDao.updateById(values, userId);
        // Without a cached copy only the database changes, and the next getUser loads the updated
        // row.
        CachedUser cachedUser = getCachedUser(userId);
        if (cachedUser != null) {
            if (updates.containsKey(UserInfo.Field.address.toString())) cachedUser.setAddress((String) updates.get(UserInfo.Field.address.toString()));
            if (updates.containsKey(UserInfo.Field.birthday.toString())) cachedUser.setBirthday((String) updates.get(UserInfo.Field.birthday.toString()));
            // The gender is stored in the database as the string form of the Integer, and in the
            // cache as the matching Gender.
            if (updates.containsKey(UserInfo.Field.gender.toString())) cachedUser.setGender(UserInfo.Gender.get((Integer) updates.get(UserInfo.Field.gender.toString())));
            if (updates.containsKey(UserInfo.Field.region.toString())) cachedUser.setRegion((String) updates.get(UserInfo.Field.region.toString()));
            if (updates.containsKey(UserInfo.Field.nickname.toString())) cachedUser.setNickname((String) updates.get(UserInfo.Field.nickname.toString()));
            if (updates.containsKey(UserInfo.Field.signature.toString())) cachedUser.setSignature((String) updates.get(UserInfo.Field.signature.toString()));
            if (updates.containsKey(UserInfo.Field.extras.toString())) cachedUser.setUserExtras((Map) updates.get(UserInfo.Field.extras.toString()));
        }
    }

    /**
     * Same write-then-patch pattern as the other single-field updaters. The result of updateById
     * is not checked, so the method returns true whenever no exception is thrown.
     */
    public final boolean updateUserType(long userId, int userType) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[1], Integer.valueOf(userType));
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setUserType(userType);
        }
        return true;
    }

    public final boolean updateGender(long userId, UserInfo.Gender gender) {
        ContentValues values = new ContentValues();
        // The gender is persisted as its ordinal, written as a string.
        values.put(encodedStrings[7], String.valueOf(gender.ordinal()));
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setGender(gender);
        }
        return true;
    }

    public final boolean updateNickname(long userId, String nickname) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[6], nickname);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setNickname(nickname);
        }
        return true;
    }

    public final boolean updateFlagState(long userId, boolean flag) {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0 in both the database and the cached object.
        values.put(encodedStrings[14], Integer.valueOf(flag ? 1 : 0));
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setFlagState(flag ? 1 : 0);
        }
        return true;
    }

    /**
     * Persists the whole record, then copies it onto any cached object with all three copyFrom
     * flags false.
     */
    public final boolean updateUser(CachedUser user) {
        if (user == null) {
            return false;
        }
        UserDao.saveUser(user);
        CachedUser cachedUser = getCachedUser(user.getUserID());
        if (cachedUser != null) {
            // The cached object is updated in place rather than replaced by the argument, so
            // existing references stay current.
            cachedUser.copyFrom(user, false, false, false);
        }
        return true;
    }

    /**
     * One batched database update covers all IDs. Only IDs already cached are patched in memory; a
     * null collection fails at updateByIds.
     */
    public final boolean updateFlagStateBatch(Collection<Long> userIds, boolean flag) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[14], Integer.valueOf(flag ? 1 : 0));
        UserDao.updateByIds(userIds, values);
        for (Long userId : userIds) {
            CachedUser cachedUser = getCachedUser(userId.longValue());
            if (cachedUser != null) {
                cachedUser.setFlagState(flag ? 1 : 0);
            }
        }
        return true;
    }

    /**
     * The same three flags drive both the database save and copyFrom, so cache and database apply
     * the same set of fields. The notify flag affects only the save.
     */
    public final boolean updateUsers(List<CachedUser> users, boolean notify, boolean updateBlacklist, boolean updateNoDisturb, boolean updateFriend) {
        if (users == null) {
            return false;
        }
        UserDao.saveUsers(users, notify, updateBlacklist, updateNoDisturb, updateFriend);
        for (CachedUser user : users) {
            CachedUser cachedUser = getCachedUser(user.getUserID());
            if (cachedUser != null) {
                cachedUser.copyFrom(user, updateBlacklist, updateNoDisturb, updateFriend);
            }
        }
        return true;
    }

    /**
     * Writes note name and note text from the server contact map inside one database transaction.
     * The method returns true without checking the transaction's outcome.
     */
    public final boolean updateContactInfos(final Map<Long, JsonModels.ContactInfoEntity> infos) {
        if (infos == null) {
            return false;
        }
        final ContentValues noteFlag = new ContentValues();
        // Built from the outer class table; each entry starts from a copy of these values, so
        // every user in the map gets the note flag set to 1.
        noteFlag.put(encodedStrings[2], Integer.valueOf(1));
        DbAccess.runInTransaction(new DbAccess.Transaction() {
            // Shadows the outer table inside this anonymous class. Within execInTransaction,
            // encodedStrings reads these five entries, not the ones in UserInfoCache.
            private static final String[] encodedStrings;

            @Override
            public final Object execInTransaction(TransactionContext ctx) throws JMessageException {
                for (Map.Entry<Long, JsonModels.ContactInfoEntity> entry : infos.entrySet()) {
                    // A fresh copy per entry stops one user's memo values leaking into the next
                    // user's update.
                    ContentValues valueMap = new ContentValues(noteFlag);
                    long userId = entry.getKey().longValue();
                    JsonModels.ContactInfoEntity info = entry.getValue();
                    // A null entry or a null memo_name leaves that column out of the update, so
                    // only the note flag is written for it.
                    if (!(info == null || info.memo_name == null)) {
                        valueMap.put(encodedStrings[2], info.memo_name);
                    }
                    if (!(info == null || info.memo_others == null)) {
                        valueMap.put(encodedStrings[3], info.memo_others);
                    }
                    UserDao.updateById(valueMap, userId);
                    // The cached object always gets the note flag, even when both memo fields are
                    // absent, matching the database write above.
                    CachedUser cachedUser = UserInfoCache.this.getCachedUser(userId);
                    if (cachedUser != null) {
                        cachedUser.setNoteFlag(true);
                        if (!(info == null || info.memo_name == null)) {
                            cachedUser.setNotename(info.memo_name);
                        }
                        if (!(info == null || info.memo_others == null)) {
                            cachedUser.setNoteText(info.memo_others);
                        }
                    }
                    // Logs the user ID together with the exact values sent to the database.
                    Logger.log(encodedStrings[4], new StringBuilder(encodedStrings[1]).append(userId).append(encodedStrings[0]).append(valueMap).toString());
                }
                return null;
            }

            // Decodes the string table used above
            static {
                // Fills five slots one pass at a time. State starts at -1, so the default branch
                // stores slot 0, and each later case stores the next slot and advances state and
                // index. Case 3 stores slot 4 and publishes the array.
                String[] decoded = new String[5];
                String encoded = "";
                int state = -1;
                int index = 0;
                outer:
                while (true) {
                    char[] chars = encoded.toCharArray();
                    int length = chars.length;
                    int pos;
                    int decodeNow;
                    if (length == 1) {
                        pos = 0;
                        decodeNow = 1;
                    } else {
                        pos = 0;
                        decodeNow = 0;
                    }
                    while (true) {
                        if (decodeNow != 0) {
                            int next = pos;
                            while (true) {
                                char ch = chars[pos];
                                int keyIndex = next % 5;
                                // Each character is XORed with one of five constants chosen by its
                                // position modulo 5.
                                chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 29 : 47 : 124 : 53 : 111));
                                next++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = next;
                            decodeNow = 0;
                            continue;
                        }
                        // When no characters remain, the processed entry is interned and stored in
                        // the current slot.
                        if (length <= pos) {
                            String value = new String(chars).intern();
                            switch (state) {
                                case 0:
                                    decoded[index] = value;
                                    encoded = "";
                                    state = 1;
                                    index = 2;
                                    break;
                                case 1:
                                    decoded[index] = value;
                                    encoded = "";
                                    state = 2;
                                    index = 3;
                                    break;
                                case 2:
                                    decoded[index] = value;
                                    index = 4;
                                    encoded = "";
                                    state = 3;
                                    break;
                                case 3:
                                    decoded[index] = value;
                                    encodedStrings = decoded;
                                    break outer;
                                default:
                                    decoded[index] = value;
                                    encoded = "";
                                    state = 0;
                                    index = 1;
                                    break;
                            }
                            break;
                        }
                        decodeNow = 1;
                    }
                }
            }
        });
        return true;
    }

    /**
     * Writes to the same key index (4) that clearNotes and clearAllNotes reset to an empty string.
     */
    public final boolean updateNotename(long userId, String notename) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[4], notename);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setNotename(notename);
        }
        return true;
    }

    public final boolean updateSecondaryFlag(long userId, boolean flag) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[8], Integer.valueOf(flag ? 1 : 0));
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setSecondaryFlag(flag ? 1 : 0);
        }
        return true;
    }

    /**
     * Unlike updateUser, this goes through upsertUser and reports its result. The cached copy is
     * patched only when the save succeeds, so a failed save leaves memory and database consistent.
     */
    public final boolean saveUser(CachedUser user) {
        boolean saved = false;
        if (user != null) {
            saved = UserDao.upsertUser(user, true, false, false, false);
            if (saved) {
                CachedUser cachedUser = getCachedUser(user.getUserID());
                if (cachedUser != null) {
                    cachedUser.copyFrom(user, false, false, false);
                }
            }
        }
        return saved;
    }

    /**
     * Resets note flag, note name and note text together: flag 0 and two empty strings. The keys
     * are the ones used by updateNoteFlag, updateNotename and updateNoteText.
     */
    public final boolean clearNotes(Collection<Long> userIds) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[2], Integer.valueOf(0));
        values.put(encodedStrings[4], "");
        values.put(encodedStrings[3], "");
        UserDao.updateByIds(userIds, values);
        for (Long userId : userIds) {
            CachedUser cachedUser = getCachedUser(userId.longValue());
            if (cachedUser != null) {
                cachedUser.setNoteFlag(false);
                cachedUser.setNotename("");
                cachedUser.setNoteText("");
            }
        }
        return true;
    }

    /**
     * Batched counterpart of updateSecondaryFlag, using the same key index 8. Only cached IDs are
     * patched in memory.
     */
    public final boolean updateSecondaryFlagBatch(Collection<Long> userIds, boolean flag) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[8], Integer.valueOf(flag ? 1 : 0));
        UserDao.updateByIds(userIds, values);
        for (Long userId : userIds) {
            CachedUser cachedUser = getCachedUser(userId.longValue());
            if (cachedUser != null) {
                cachedUser.setSecondaryFlag(flag ? 1 : 0);
            }
        }
        return true;
    }

    /**
     * Uses a table-wide update with a fixed selection and no selection arguments, then zeroes the
     * flag on every cached object, including objects whose rows the selection may not cover.
     */
    public final boolean clearAllFlagStates() {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[14], Integer.valueOf(0));
        DbAccess.update(encodedStrings[10], values, encodedStrings[15], null);
        // The loop walks the cache's live values; the objects are mutated, and none are added or
        // removed.
        for (CachedUser user : this.userCache.values()) {
            if (user != null) {
                user.setFlagState(0);
            }
        }
        return true;
    }

    public final boolean updateNoteText(long userId, String noteText) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[3], noteText);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setNoteText(noteText);
        }
        return true;
    }

    /**
     * The database gets 1 or 0, while the cached object keeps the boolean.
     */
    public final boolean updateNoteFlag(long userId, boolean flag) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[2], Integer.valueOf(flag ? 1 : 0));
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setNoteFlag(flag);
        }
        return true;
    }

    /**
     * Same whole-table pattern as clearAllFlagStates, with a different selection from the table
     * (index 12).
     */
    public final boolean clearAllSecondaryFlags() {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[8], Integer.valueOf(0));
        DbAccess.update(encodedStrings[10], values, encodedStrings[12], null);
        for (CachedUser user : this.userCache.values()) {
            if (user != null) {
                user.setSecondaryFlag(0);
            }
        }
        return true;
    }

    public final boolean updateSignature(long userId, String signature) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[0], signature);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setSignature(signature);
        }
        return true;
    }

    /**
     * The whole-table version of clearNotes, with its own selection (index 11). Every cached user
     * is reset the same way.
     */
    public final boolean clearAllNotes() {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[2], Integer.valueOf(0));
        values.put(encodedStrings[4], "");
        values.put(encodedStrings[3], "");
        DbAccess.update(encodedStrings[10], values, encodedStrings[11], null);
        for (CachedUser user : this.userCache.values()) {
            if (user != null) {
                user.setNoteFlag(false);
                user.setNotename("");
                user.setNoteText("");
            }
        }
        return true;
    }

    public final boolean updateBirthday(long userId, String birthday) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[9], birthday);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setBirthday(birthday);
        }
        return true;
    }

    /**
     * Drops every cached object. Later reads reload from UserDao, and references handed out
     * earlier stop receiving updates.
     */
    public final void clearCache() {
        this.userCache.clear();
    }

    public final boolean updateRegion(long userId, String region) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[17], region);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setRegion(region);
        }
        return true;
    }

    public final boolean updateAddress(long userId, String address) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[16], address);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setAddress(address);
        }
        return true;
    }

    /**
     * Follows the write-then-patch pattern; a missing cache entry is not created here.
     */
    public final boolean updateAvatar(long userId, String avatar) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[13], avatar);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setAvatar(avatar);
        }
        return true;
    }

    /**
     * Stores the extras string as given. Unlike updateUserInfo, it does no JSON conversion.
     */
    public final boolean updateExtras(long userId, String extras) {
        ContentValues values = new ContentValues();
        values.put(encodedStrings[5], extras);
        UserDao.updateById(values, userId);
        CachedUser user = getCachedUser(userId);
        if (user != null) {
            user.setExtras(extras);
        }
        return true;
    }

    // Decodes the string table used by this class
    static {
        // Fills eighteen slots one pass at a time. State starts at -1, so the default branch
        // stores slot 0, and each case n stores slot n + 1 and moves on. Case 16 stores slot 17,
        // publishes the array and leaves the outer loop.
        String[] decoded = new String[18];
        String encoded = "";
        int state = -1;
        int index = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decodeNow;
            // A one-character entry goes straight to the XOR step; longer entries check the
            // position first.
            if (length == 1) {
                pos = 0;
                decodeNow = 1;
            } else {
                pos = 0;
                decodeNow = 0;
            }
            while (true) {
                if (decodeNow != 0) {
                    int next = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = next % 5;
                        // Each character is XORed with one of five constants chosen by its
                        // position modulo 5, so applying the step twice restores it.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 16 : 8 : 48 : 63 : 7));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    decodeNow = 0;
                    continue;
                }
                // When no characters remain, the processed entry is interned and stored in the
                // current slot.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            state = 2;
                            index = 3;
                            break;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            decoded[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            decoded[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            decoded[index] = value;
                            encoded = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            decoded[index] = value;
                            encoded = "";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            decoded[index] = value;
                            encoded = "";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            decoded[index] = value;
                            encoded = "";
                            state = 12;
                            index = 13;
                            break;
                        case 12:
                            decoded[index] = value;
                            index = 14;
                            encoded = "";
                            state = 13;
                            break;
                        case 13:
                            decoded[index] = value;
                            index = 15;
                            state = 14;
                            encoded = "";
                            break;
                        case 14:
                            decoded[index] = value;
                            state = 15;
                            encoded = "";
                            index = 16;
                            break;
                        case 15:
                            decoded[index] = value;
                            index = 17;
                            encoded = "";
                            state = 16;
                            break;
                        case 16:
                            decoded[index] = value;
                            encodedStrings = decoded;
                            // Reset during class initialization, so the first getInstance call
                            // always constructs the singleton.
                            instance = null;
                            break outer;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                decodeNow = 1;
            }
        }
    }
}
