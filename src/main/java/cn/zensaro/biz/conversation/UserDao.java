/*
 * Stores and reads cached user rows in a local SQLite table through DbAccess, converting between
 * CachedUser objects, Cursor rows and ContentValues. Writes build their values with
 * toContentValues, whose flags decide whether the blacklist, no-disturb and friend/note columns
 * are touched. After a write succeeds, applyUserUpdate pushes title, avatar and info changes to
 * ConversationManager and calls UserInfoHelper.notifyUserChanged. Reads go through small helpers
 * that take a Cursor, read the first or every row and close it in a finally block. Many entry
 * points first call ApiHelper.checkInit and return false, null or 0 when it fails, and every
 * table, column and SQL fragment comes from the shared strings table built by the class
 * initializer.
 */
package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.zensaro.core.db.TransactionContext;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static-only data access for user rows; the table name passed to every query is strings[8], and
 * rows are matched either by the column toContentValues fills from getUserID (strings[13]) or by
 * the pair of name and app key columns (strings[6], strings[3]).
 */
public final class UserDao {

    /**
     * Lookup table of 43 strings used as table name, column names, SQL fragments and log text;
     * each index is fixed by the order in which the static block fills it.
     */
    static final String[] strings;

    /**
     * Reads only the first row; returns 0 when the cursor is null or has no rows, and always
     * closes the cursor, so callers must not touch it afterwards.
     */
    private static int readInt(Cursor cursor, String columnName) {
        int value = 0;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    value = cursor.getInt(cursor.getColumnIndex(columnName));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Appends strings[35] to the given clause to form the selection, queries the user table with
     * an empty projection and hands the cursor to readInt, which closes it.
     */
    private static int queryInt(String whereClause, String[] whereArgs, String columnName) {
        Cursor cursor = DbAccess.query(strings[8], new String[]{}, whereClause + strings[35],
                whereArgs, null, null);
        return readInt(cursor, columnName);
    }

    /**
     * Each row is put into the map under the id read from that row, so matching entries are
     * replaced, ids absent from the map are added, and entries with no row keep their old value.
     */
    private static void fillUsers(Cursor cursor, Map<Long, CachedUser> users) {
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CachedUser user = readUser(cursor);
                        users.put(user.getUserID(), user);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns the stored friend column as an int; readUser treats only the value 1 as a friend,
     * and a missing row gives 0.
     */
    public static int isFriend(long userId) {
        return queryInt(strings[13], new String[]{String.valueOf(userId)}, strings[20]);
    }

    /**
     * Returns the stored blacklist column for the id, or 0 when no row exists.
     */
    public static int getBlacklist(long userId) {
        return queryInt(strings[13], new String[]{String.valueOf(userId)}, strings[10]);
    }

    /**
     * Returns the stored no-disturb column for the id, or 0 when no row exists.
     */
    public static int getNoDisturb(long userId) {
        return queryInt(strings[13], new String[]{String.valueOf(userId)}, strings[0]);
    }

    /**
     * Like readInt but defaults to the empty string; a row whose column holds SQL NULL yields
     * null, so callers can get either value for "no note".
     */
    private static String readString(Cursor cursor, String columnName) {
        String value = "";
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex(columnName));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Same selection as queryInt, but the first row's column is read as a String through
     * readString.
     */
    private static String queryString(String whereClause, String[] whereArgs, String columnName) {
        Cursor cursor = DbAccess.query(strings[8], new String[]{}, whereClause + strings[35],
                whereArgs, null, null);
        return readString(cursor, columnName);
    }

    // Decodes the obfuscated string table.
    static {
        // Fills the 43 entries one per pass of the outer loop; the state variable records which
        // entry was just produced so the switch below can pick the next index.
        String[] table = new String[43];
        String encoded = "";
        int state = -1;
        int index = 0;
        char[] key = {65, 25, 33, 60, 71};
        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            boolean decodeNext = length == 1;
            // Alternates between an end check and transforming one char: chars[i] is XORed with
            // key[i % 5] and the position advances by one, so each character uses the key entry at
            // its own index modulo five.
            while (true) {
                if (decodeNext) {
                    int keyIndex = position;
                    while (true) {
                        chars[position] = (char) (chars[position] ^ key[keyIndex % 5]);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        position = length;
                    }
                    position = keyIndex;
                    decodeNext = false;
                    continue;
                }
                if (length <= position) {
                    String decoded = new String(chars).intern();
                    // Every case stores the finished string at the current index, clears the input
                    // and advances state and index by one, so entries are written strictly in
                    // index order.
                    switch (state) {
                        case 0:
                            table[index] = decoded;
                            encoded = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            table[index] = decoded;
                            encoded = "";
                            state = 2;
                            index = 3;
                            break;
                        case 2:
                            table[index] = decoded;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            table[index] = decoded;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            table[index] = decoded;
                            encoded = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            table[index] = decoded;
                            encoded = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            table[index] = decoded;
                            encoded = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            table[index] = decoded;
                            encoded = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            table[index] = decoded;
                            encoded = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            table[index] = decoded;
                            encoded = "";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            table[index] = decoded;
                            encoded = "";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            table[index] = decoded;
                            encoded = "";
                            state = 12;
                            index = 13;
                            break;
                        case 12:
                            table[index] = decoded;
                            encoded = "";
                            state = 13;
                            index = 14;
                            break;
                        case 13:
                            table[index] = decoded;
                            encoded = "";
                            state = 14;
                            index = 15;
                            break;
                        case 14:
                            table[index] = decoded;
                            encoded = "";
                            state = 15;
                            index = 16;
                            break;
                        case 15:
                            table[index] = decoded;
                            encoded = "";
                            state = 16;
                            index = 17;
                            break;
                        case 16:
                            table[index] = decoded;
                            encoded = "";
                            state = 17;
                            index = 18;
                            break;
                        case 17:
                            table[index] = decoded;
                            encoded = "";
                            state = 18;
                            index = 19;
                            break;
                        case 18:
                            table[index] = decoded;
                            encoded = "";
                            state = 19;
                            index = 20;
                            break;
                        case 19:
                            table[index] = decoded;
                            encoded = "";
                            state = 20;
                            index = 21;
                            break;
                        case 20:
                            table[index] = decoded;
                            encoded = "";
                            state = 21;
                            index = 22;
                            break;
                        case 21:
                            table[index] = decoded;
                            encoded = "";
                            state = 22;
                            index = 23;
                            break;
                        case 22:
                            table[index] = decoded;
                            encoded = "";
                            state = 23;
                            index = 24;
                            break;
                        case 23:
                            table[index] = decoded;
                            encoded = "";
                            state = 24;
                            index = 25;
                            break;
                        case 24:
                            table[index] = decoded;
                            encoded = "";
                            state = 25;
                            index = 26;
                            break;
                        case 25:
                            table[index] = decoded;
                            encoded = "";
                            state = 26;
                            index = 27;
                            break;
                        case 26:
                            table[index] = decoded;
                            encoded = "";
                            state = 27;
                            index = 28;
                            break;
                        case 27:
                            table[index] = decoded;
                            encoded = "";
                            state = 28;
                            index = 29;
                            break;
                        case 28:
                            table[index] = decoded;
                            encoded = "";
                            state = 29;
                            index = 30;
                            break;
                        case 29:
                            table[index] = decoded;
                            encoded = "";
                            state = 30;
                            index = 31;
                            break;
                        case 30:
                            table[index] = decoded;
                            encoded = "";
                            state = 31;
                            index = 32;
                            break;
                        case 31:
                            table[index] = decoded;
                            encoded = "";
                            state = 32;
                            index = 33;
                            break;
                        case 32:
                            table[index] = decoded;
                            encoded = "";
                            state = 33;
                            index = 34;
                            break;
                        case 33:
                            table[index] = decoded;
                            encoded = "";
                            state = 34;
                            index = 35;
                            break;
                        case 34:
                            table[index] = decoded;
                            encoded = "";
                            state = 35;
                            index = 36;
                            break;
                        case 35:
                            table[index] = decoded;
                            encoded = "";
                            state = 36;
                            index = 37;
                            break;
                        case 36:
                            table[index] = decoded;
                            encoded = "";
                            state = 37;
                            index = 38;
                            break;
                        case 37:
                            table[index] = decoded;
                            encoded = "";
                            state = 38;
                            index = 39;
                            break;
                        case 38:
                            table[index] = decoded;
                            encoded = "";
                            state = 39;
                            index = 40;
                            break;
                        case 39:
                            table[index] = decoded;
                            encoded = "";
                            state = 40;
                            index = 41;
                            break;
                        case 40:
                            table[index] = decoded;
                            encoded = "";
                            state = 41;
                            index = 42;
                            break;
                        // State 41 stores the final entry at index 42 and leaves both loops, so
                        // the table is complete only after this branch.
                        case 41:
                            table[index] = decoded;
                            break decoding;
                        // The first pass starts with state -1 and lands here, storing index 0 and
                        // moving to state 0, which writes index 1 on the next pass.
                        default:
                            table[index] = decoded;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    // Leaves the inner loop so the outer loop starts the next pass with the
                    // cleared input.
                    break;
                }
                decodeNext = true;
            }
        }
        // Published only after all 43 entries are set; class initialisation finishes before any
        // static method can read it.
        strings = table;
    }

    /**
     * The thirteen profile columns are always written; each flag adds its group only when true, so
     * an update with a flag off leaves that stored group unchanged. Example: updateFriend false
     * omits the friend flag, note name and note text, so a profile refresh keeps the user's
     * existing notes.
     */
    static ContentValues toContentValues(CachedUser user,
                                         boolean updateBlacklist, boolean updateNoDisturb,
                                         boolean updateFriend) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[13], user.getUserID());
        contentValues.put(strings[6], user.getUserName());
        contentValues.put(strings[9], user.getNickname());
        contentValues.put(strings[11], user.getSignature());
        contentValues.put(strings[19], user.getGenderText());
        contentValues.put(strings[16], user.getAvatarFilePath());
        contentValues.put(strings[18], user.getRegion());
        contentValues.put(strings[2], user.getAvatar());
        contentValues.put(strings[3], user.getAppKey());
        contentValues.put(strings[14], user.getStar());
        contentValues.put(strings[5], user.getAddress());
        contentValues.put(strings[17], user.getmTime());
        contentValues.put(strings[21], user.getExtras());
        if (updateBlacklist) {
            contentValues.put(strings[10], user.getBlacklist());
        }
        if (updateNoDisturb) {
            contentValues.put(strings[0], user.getNoDisturb());
        }
        if (updateFriend) {
            // Stored as 1 or 0 to match readUser, which sets friend only when the column equals 1.
            contentValues.put(strings[20], user.isFriend() ? 1 : 0);
            contentValues.put(strings[1], user.getNotename());
            contentValues.put(strings[7], user.getNoteText());
        }
        return contentValues;
    }

    /**
     * Updates the row whose id column equals id and yields false without touching the database
     * when checkInit fails.
     */
    public static Task<Boolean> updateById(final ContentValues contentValues, final long id) {
        if (!ApiHelper.checkInit(strings[23])) {
            return Task.forResult(false);
        }
        return DbAccess.updateAsync(strings[8], contentValues,
                StringHelper.joinStrings(new String[]{strings[13]}),
                new String[]{String.valueOf(id)}).continueWith(new Continuation<Boolean,
                Boolean>
                () {
            @Override
            public Boolean then(Task<Boolean> task) throws Exception {
                // Conversation and listener updates run only after the database write reports
                // success; a user missing from UserInfoCache reaches applyUserUpdate as null and
                // is skipped there.
                boolean result = task.getResult();
                if (result) {
                    applyUserUpdate(UserInfoCache.getInstance().
                            getUser(id), contentValues);
                }
                return result;
            }
        });
    }

    /**
     * Returns a two-slot array holding the user name column at 0 and the app key column at 1; both
     * slots stay null when the cursor is null or empty, and the cursor is always closed.
     */
    private static String[] readUserKeys(Cursor cursor) {
        String[] keys = new String[2];
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    keys[0] = cursor.getString(cursor.getColumnIndex(strings[6]));
                    keys[1] = cursor.getString(cursor.getColumnIndex(strings[3]));
                }
            } finally {
                cursor.close();
            }
        }
        return keys;
    }

    /**
     * Propagates a written row to conversations and listeners, doing nothing for a null user. The
     * title is chosen from cv and the stored row, which already holds the new values because
     * callers run this after the write. Example: cv with an empty note name and no nickname makes
     * the stored nickname the title, and cv with nickname "Ann" and no stored note name makes
     * "Ann" the title.
     */
    static void applyUserUpdate(CachedUser user, ContentValues cv) {
        String title = null;
        if (user == null) {
            return;
        }
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        long userId = user.getUserID();
        boolean updateTitle = false;
        String nickName = cv.getAsString(strings[9]);
        String noteName = cv.getAsString(strings[1]);
        // A non-empty note name wins outright; the stored note name is only consulted when cv
        // brings a nickname, so a nickname change never replaces a title set from a note.
        if (TextUtils.isEmpty(noteName)) {
            if (!TextUtils.isEmpty(nickName)) {
                String oldNoteName = queryString(strings[13],
                        new String[]{String.valueOf(userId)}, strings[1]);
                if (TextUtils.isEmpty(oldNoteName)) {
                    Logger.debug(strings[4], strings[39]);
                    updateTitle = true;
                    title = nickName;
                }
            } else if (noteName != null) {
                String nickNameFromDao = queryString(strings[13],
                        new String[]{String.valueOf(userId)}, strings[9]);
                if (!TextUtils.isEmpty(nickNameFromDao)) {
                    Logger.debug(strings[4], strings[41]);
                    updateTitle = true;
                    title = nickNameFromDao;
                }
            }
        } else {
            Logger.debug(strings[4], strings[37]);
            updateTitle = true;
            title = noteName;
        }
        if (updateTitle) {
            Logger.debug(strings[4], strings[40] + title);
            ConversationManager.getInstance().
                    updateTitle(ConversationType.single, userName,
                            appKey, title);
        }
        // Uses the avatar file from the user object rather than from cv, so the conversation
        // avatar is refreshed whenever that file is set, even if cv did not change it.
        if (user.getAvatarFile() != null) {
            Logger.debug(strings[4], strings[38] +
                    user.getAvatarFile());
            ConversationManager.getInstance().
                    updateAvatar(ConversationType.single, userName,
                            appKey, user.getAvatarFile().
                                    getAbsolutePath());
        }
        // Every call passes the full cv to the conversation info, independent of whether a title
        // changed.
        ConversationManager.getInstance().
                updateInfo(userName, appKey, cv);
        // The cv carries the no-disturb column only when it was built with updateNoDisturb true,
        // so the config is refreshed just for those writes.
        if (cv.containsKey(strings[0])) {
            BizConfig.refreshNoDisturb();
        }
        UserInfoHelper.notifyUserChanged(userName, appKey, userId);
    }

    /**
     * Builds a CachedUser from the cursor's current row without moving it; returns null only for a
     * null cursor.
     */
    private static CachedUser readUser(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        CachedUser user = new CachedUser();
        user.setUserID(cursor.getLong(cursor.getColumnIndex(strings[13])));
        user.setUserName(cursor.getString(cursor.getColumnIndex(strings[6])));
        user.setNickname(cursor.getString(cursor.getColumnIndex(strings[9])));
        user.setNotename(cursor.getString(cursor.getColumnIndex(strings[1])));
        user.setNoteText(cursor.getString(cursor.getColumnIndex(strings[7])));
        user.setSignature(cursor.getString(cursor.getColumnIndex(strings[11])));
        user.setAvatarFilePath(cursor.getString(cursor.getColumnIndex(strings[16])));
        user.setRegion(cursor.getString(cursor.getColumnIndex(strings[18])));
        user.setAddress(cursor.getString(cursor.getColumnIndex(strings[5])));
        user.setStar(cursor.getInt(cursor.getColumnIndex(strings[14])));
        user.setBlacklist(cursor.getInt(cursor.getColumnIndex(strings[10])));
        user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[0])));
        // The gender text is stored on the user before resolveGender runs because that method
        // reads it back from the user object.
        String genderText = cursor.getString(cursor.getColumnIndex(strings[19]));
        user.setFriend(cursor.getInt(cursor.getColumnIndex(strings[20])) == 1);
        user.setExtras(cursor.getString(cursor.getColumnIndex(strings[21])));
        user.setGenderText(genderText);
        resolveGender(user);
        user.setAvatar(cursor.getString(cursor.getColumnIndex(strings[2])));
        user.setmTime(cursor.getInt(cursor.getColumnIndex(strings[17])));
        String appKey = cursor.getString(cursor.getColumnIndex(strings[3]));
        // A row with an empty app key gets the app key from JCoreInterface in memory, and when
        // checkInit passes and the user name is non-null the key is also written back
        // asynchronously to rows with that user name; in every branch the returned user carries
        // the app key.
        if (TextUtils.isEmpty(appKey)) {

            appKey = JCoreInterface.getAppKey();
            user.setAppKey(appKey);
            String uName = user.getUserName();
            if (ApiHelper.checkInit(strings[15])) {
                if (uName != null) {
                    ContentValues cv = new ContentValues();
                    cv.put(strings[3], JCoreInterface.getAppKey());
                    DbAccess.updateAsync(strings[8], cv,
                            StringHelper.joinStrings(new String[]{strings[6]}),
                            new String[]{uName});
                    return user;
                }
                Logger.info(strings[4], strings[12]);
            }
            Task.forResult(false);
        } else {
            user.setAppKey(appKey);
        }
        return user;
    }

    /**
     * Sets the Gender enum from the user's gender text; text matching none of the branches leaves
     * the gender as it was.
     */
    private static void resolveGender(CachedUser user) {
        String genderText = user.getGenderText();

        if (genderText.equals("")) {
            user.setGender(UserInfo.Gender.unknown);
        } else if (genderText.equals("")) {
            user.setGender(UserInfo.Gender.male);
        } else if (genderText.equals("")) {
            user.setGender(UserInfo.Gender.female);
        }
    }

    /**
     * Saves a list of users in one transaction.
     *
     * @param users           users to save
     * @param notify          whether changes of already stored users are propagated
     * @param updateBlacklist whether the blacklist flag of already stored users is written
     * @param updateNoDisturb whether the no-disturb flag of already stored users is written
     * @param updateFriend    whether the friend flag and notes of already stored users are written
     * @return the transaction task
     */
    public static Task<Void> saveUsers(
            final List<CachedUser> users,
            final boolean notify,
            final boolean updateBlacklist, final boolean updateNoDisturb, final boolean updateFriend) {
        // Runs every upsert inside one DbAccess transaction, logging before and after the loop;
        // the individual upsert results are not collected and the task result is null.
        return DbAccess.runInTransaction(new DbAccess.Transaction() {
            @Override
            public Object execInTransaction(TransactionContext context) throws JMessageException {
                Logger.debug(TransactionLog.strings[1], TransactionLog.strings[2]);
                for (CachedUser user : users) {
                    upsertUser(user, notify, updateBlacklist, updateNoDisturb, updateFriend);
                }
                Logger.debug(TransactionLog.strings[1], TransactionLog.strings[0]);
                return null;
            }
        });
    }

    // Log strings of the batch save transaction, decoded on first use.
    private static final class TransactionLog {
        /**
         * Holds three log strings for saveUsers; being in a nested holder class, they are built on
         * the first access to TransactionLog.strings and not at UserDao's own initialisation.
         */
        static final String[] strings;

        static {
            String[] table = new String[3];
            String encoded = "";
            int state = -1;
            int index = 0;
            char[] key = {111, 66, 84, 106, 15};
            decoding:
            while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int position = 0;
                boolean decodeNext = length == 1;
                while (true) {
                    if (decodeNext) {
                        int keyIndex = position;
                        while (true) {
                            chars[position] = (char) (chars[position] ^ key[keyIndex % 5]);
                            keyIndex++;
                            if (length != 0) {
                                break;
                            }
                            position = length;
                        }
                        position = keyIndex;
                        decodeNext = false;
                        continue;
                    }
                    if (length <= position) {
                        String decoded = new String(chars).intern();
                        // Same sequence as the outer table: the first pass (state -1) stores index
                        // 0, state 0 stores index 1, and state 1 stores index 2 and exits, so
                        // saveUsers logs entry 2 before its loop and entry 0 after.
                        if (state != 0) {
                            if (state != 1) {
                                table[index] = decoded;
                                encoded = "";
                                state = 0;
                                index = 1;
                                break;
                            }
                            table[index] = decoded;
                            break decoding;
                        }
                        table[index] = decoded;
                        encoded = "";
                        state = 1;
                        index = 2;
                        break;
                    }
                    decodeNext = true;
                }
            }
            strings = table;
        }
    }

    /**
     * Save a CachedUser
     *
     * @param cachedUser user to save
     * @return A Task
     */
    public static Task<Boolean> saveUser(final CachedUser cachedUser) {
        // A null user is logged and answered with a completed false task, so no database work
        // starts.
        if (cachedUser == null) {
            Logger.warn(strings[4], strings[26]);
            return Task.forResult(false);
        }
        // Gender is derived from the text before the lookup so the object handed to
        // SaveUserContinuation is already resolved.
        resolveGender(cachedUser);
        final String userName = cachedUser.getUserName();
        final String appKey = cachedUser.getAppKey();
        final Task<Boolean> queryUserTask;
        // When checkInit fails the lookup result is simply false, but SaveUserContinuation still
        // runs with that value.
        if (!ApiHelper.checkInit(strings[24])) {
            queryUserTask = Task.forResult(false);
        } else {
            // The raw query is strings[25] followed by a clause on the name and app key columns,
            // with both values bound as arguments; UserLookupContinuation turns the query result
            // into the Boolean passed on.
            queryUserTask = DbAccess.
                    rawQueryAsync(strings[25] + StringHelper.joinStrings(new String[]{strings[6], strings[3]}),
                            new String[]{userName, appKey})
                    .continueWith(new UserLookupContinuation());
        }
        return queryUserTask.continueWithTask(new SaveUserContinuation(cachedUser));
    }

    /**
     * Returns null when checkInit fails, otherwise the rows selected by strings[27] with all
     * columns, as a possibly empty list.
     */
    public static List<UserInfo> getAllUsers() {
        if (!ApiHelper.checkInit(strings[28])) {
            return null;
        }
        return readUserList(DbAccess.query(strings[8], null, strings[27],
                null, null, null));
    }

    /**
     * Unlike the single-row readers it skips the row count check and simply iterates; each row
     * becomes a CachedUser, which the list accepts as UserInfo, and a null cursor gives an empty
     * list.
     */
    private static List<UserInfo> readUserList(Cursor cursor) {
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    userInfoList.add(readUser(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return userInfoList;
    }

    /**
     * Update multiple rows
     *
     * @param ids           the users' ids
     * @param contentValues ContentValues
     * @return A Task
     */
    public static Task<Boolean> updateByIds(
            final Collection<Long> ids, final ContentValues contentValues) {
        // Both an uninitialised API and a null or empty id collection yield false without a
        // database call.
        if (!ApiHelper.checkInit(strings[23])) {
            return Task.forResult(false);
        }
        if (ids == null || ids.isEmpty()) {
            return Task.forResult(false);
        }

        // The ids are joined into the clause itself, which is why the update passes null where
        // arguments.
        String whereClause = StringHelper.joinIds(strings[13], ids);
        return DbAccess.updateAsync(strings[8], contentValues, whereClause, null)
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) throws Exception {
                        // On success each id is looked up in UserInfoCache and propagated; ids
                        // with no cached user are skipped by the null check in applyUserUpdate.
                        if (task.getResult()) {
                            for (Long id : ids) {
                                applyUserUpdate(UserInfoCache.getInstance().
                                        getUser(id), contentValues);
                            }
                        }
                        return task.getResult();
                    }
                });
    }

    /**
     * Returns null when checkInit fails; otherwise the name and app key pair from readUserKeys,
     * whose slots are null when no row has that id.
     */
    public static String[] getUserKeys(long userId) {
        if (!ApiHelper.checkInit(strings[36])) {
            return null;
        }
        return readUserKeys(DbAccess.query(strings[8], new String[]{},
                StringHelper.joinStrings(new String[]{strings[13]}),
                new String[]{String.valueOf(userId)}, null, null));
    }

    /**
     * Queries through the caller's database handle rather than DbAccess and asks only for the id
     * column; returns 0 when checkInit fails or no row matches the user name.
     */
    public static long findUserId(SQLiteDatabase db, String userName) {
        if (!ApiHelper.checkInit(strings[33])) {
            return 0;
        }
        Cursor cursor = db.query(strings[8], new String[]{strings[13]},
                StringHelper.joinStrings(new String[]{strings[6]}),
                new String[]{userName}, null, null, null);
        return readUserId(cursor);
    }

    /**
     * Matches on both user name and app key; returns 0 when checkInit fails or nothing matches.
     */
    public static long findUserIdByKey(String userName, String appKey) {
        if (!ApiHelper.checkInit(strings[22])) {
            return 0;
        }
        return readUserId(DbAccess.query(strings[8], new String[]{},
                StringHelper.joinStrings(new String[]{strings[6], strings[3]}),
                new String[]{userName, appKey}, null, null));
    }

    /**
     * Reads the id column of the first row, defaulting to 0 for a null or empty cursor, and always
     * closes the cursor.
     */
    private static long readUserId(Cursor cursor) {
        long userId = 0L;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    userId = cursor.getLong(cursor.getColumnIndex(strings[13]));
                }
            } finally {
                cursor.close();
            }
        }
        return userId;
    }

    /**
     * Reads the strings[34] column of every row and keeps the last value, returning true only if
     * it is above zero. Example: one row holding 3 gives true, and a null or empty cursor gives
     * false.
     */
    static boolean hasRecord(Cursor cursor) {
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(cursor.getColumnIndex(strings[34]));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * Synchronous insert-or-update keyed by user name and app key, returning whether a row was
     * written; a null user is logged and returns false.
     */
    public static boolean upsertUser(CachedUser user,
                                     boolean notify, boolean updateBlacklist,
                                     boolean updateNoDisturb, boolean updateFriend) {
        if (user == null) {
            Logger.warn(strings[4], strings[42]);
            return false;
        }
        resolveGender(user);
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        boolean isExist = false;
        // When checkInit fails the user is treated as absent, so the insert branch below runs.
        if (!ApiHelper.checkInit(strings[24])) {
            isExist = false;
        } else {
            isExist = hasRecord(DbAccess.rawQuery(
                    strings[25] + StringHelper.joinStrings(new String[]{strings[6], strings[3]}),
                    new String[]{userName, appKey}));
        }
        if (isExist) {
            if (!ApiHelper.checkInit(strings[23])) {
                return false;
            }
            if (user != null) {
                ContentValues contentValues = toContentValues(user, updateBlacklist, updateNoDisturb, updateFriend);
                // Existing rows are updated with only the column groups selected by the flags, and
                // conversations and listeners are informed only when notify is set.
                boolean success = DbAccess.update(strings[8], contentValues, StringHelper.joinStrings(new String[]{strings[6], strings[3]}),
                        new String[]{user.getUserName(), user.getAppKey()});
                if (success && notify) {
                    applyUserUpdate(user, contentValues);
                }
                return success;
            }
        } else {
            // New rows are written with every flag on so all columns get a value; conflicts are
            // ignored instead of raising.
            ContentValues contentValues = toContentValues(user, true, true, true);
            long insertId = DbAccess.insertWithOnConflict(strings[8], contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            // On insert applyUserUpdate runs whenever the returned id is positive, regardless of
            // notify.
            if (insertId > 0) {
                applyUserUpdate(user, contentValues);
            }
            return insertId > 0;
        }
        return false;
    }

    /**
     * Inserts every column asynchronously and then passes the user and the written values to
     * InsertUserContinuation.
     */
    static Task insertUserAsync(CachedUser user) {
        ContentValues contentValues = toContentValues(user, true, true, true);
        return DbAccess.insertAsync(strings[8], contentValues)
                .continueWithTask(new InsertUserContinuation(user, contentValues));
    }

    /**
     * Updates the row matched by name and app key with the flag-selected columns; an uninitialised
     * API or a null user yields a completed false task.
     */
    static Task updateUserAsync(CachedUser user,
                                boolean notify, boolean updateBlacklist,
                                boolean updateNoDisturb, boolean updateFriend) {
        if (ApiHelper.checkInit(strings[23]) && user != null) {
            ContentValues contentValues = toContentValues(user, updateBlacklist, updateNoDisturb, updateFriend);
            return DbAccess.updateAsync(strings[8], contentValues,
                    StringHelper.joinStrings(new String[]{strings[6], strings[3]}),
                    new String[]{user.getUserName(), user.getAppKey()}).continueWith(new UpdateUserContinuation(notify, user, contentValues));
        }
        return Task.forResult(false);
    }

    /**
     * Iterates all rows and keeps the last one read, so with several matches the final row wins;
     * returns null for a null or empty cursor.
     */
    private static CachedUser readFirstUser(Cursor cursor) {
        CachedUser user = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        user = readUser(cursor);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * Refreshes the given map in place from rows whose ids are its keys; nothing happens when
     * checkInit fails.
     */
    public static void loadUsers(Map<Long, CachedUser> users) {
        if (!ApiHelper.checkInit(strings[30])) {
            return;
        }
        Set<Long> userIds = users.keySet();
        String sql;
        String where = StringHelper.joinIds(strings[13], userIds);
        // An empty id clause, as when the map has no keys, is logged and ends the call with the
        // map unchanged instead of running a query with no condition.
        if (TextUtils.isEmpty(where)) {
            sql = null;
            Logger.debug(strings[4], strings[29]);
        } else {
            // The query text is strings[32] followed by the id clause; fillUsers then overwrites
            // the map entries with the rows found.
            sql = strings[32] + where;
        }
        if (sql == null) {
            Logger.error(strings[4], strings[31]);
            return;
        }
        fillUsers(DbAccess.rawQuery(sql, null), users);
    }

    /**
     * The selection is built before the init check, but no query runs and null is returned when
     * checkInit fails; otherwise null also means no row has that id.
     */
    public static CachedUser getUser(long userId) {
        String whereClause = StringHelper.joinStrings(new String[]{strings[13]});
        String[] whereArgs = new String[]{String.valueOf(userId)};
        if (!ApiHelper.checkInit(strings[24])) {
            return null;
        }
        return readFirstUser(DbAccess.query(strings[8], null, whereClause, whereArgs, null, null));
    }

    /**
     * Returns the stored note name, the empty string when no row exists, or null when the row
     * holds no note.
     */
    public static String getNoteName(long userId) {
        return queryString(strings[13],
                new String[]{String.valueOf(userId)}, strings[1]);
    }

    /**
     * Returns the stored note text with the same empty-string and null cases as getNoteName.
     */
    public static String getNoteText(long userId) {
        return queryString(strings[13],
                new String[]{String.valueOf(userId)}, strings[7]);
    }
}
