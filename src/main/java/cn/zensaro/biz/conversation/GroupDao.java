/*
 * Stores and reads group records in one local database table through DbAccess, and tells
 * ConversationManager and BizConfig when a stored name, avatar or no-disturb value changes. The
 * table name, column names and SQL text come from STRINGS, which the static initializer fills
 * once. Each public reader first checks ApiHelper.checkInit, then runs a raw query and passes the
 * Cursor to a private helper that reads the first row (or every row, for ids) and closes it. If
 * the check fails or no row matches, the reader returns 0, null or false. Writers build
 * ContentValues and then update or insert; only on success do they pass those same values to
 * notifyGroupChanged, so listeners see exactly the columns written.
 */
package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.report.EventReporter;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.jpush.im.android.api.enums.ConversationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every member is static and the only state is STRINGS, so callers never need an instance.
 */
public final class GroupDao {
    /**
     * Thirty-eight entries read by fixed index. Some indexes act as column keys shared by writers
     * and readers: toContentValues stores the group id under 7, no-disturb under 3 and blocked
     * state under 16, and getGroup reads those values back from the same indexes.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        // The array length must cover the last slot the state machine writes, 37, because the
        // array is published only after that slot is filled.
        String[] decoded = new String[38];
        String encoded = "";
        // step starts at -1, so the first finished string takes the default branch, which fills
        // slot 0 and sets step 0 and slot 1. Each later case stores into the current slot and
        // moves both counters forward by one.
        int step = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length == 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        // Each character is XORed with one of five key values, chosen by its
                        // position modulo 5, so the key sequence repeats every five characters.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 2 : 19 : 102 : 16 : 103));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    pending = 0;
                    continue;
                }
                // When pos reaches the end of the buffer the string is complete. It is interned
                // and stored in the current slot, and the switch then sets up the next one.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            step = 1;
                            slot = 2;
                            break;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            step = 2;
                            slot = 3;
                            break;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            step = 3;
                            slot = 4;
                            break;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            step = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            step = 5;
                            slot = 6;
                            break;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            step = 6;
                            slot = 7;
                            break;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            step = 7;
                            slot = 8;
                            break;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            step = 8;
                            slot = 9;
                            break;
                        case 8:
                            decoded[slot] = value;
                            encoded = "";
                            step = 9;
                            slot = 10;
                            break;
                        case 9:
                            decoded[slot] = value;
                            encoded = "";
                            step = 10;
                            slot = 11;
                            break;
                        case 10:
                            decoded[slot] = value;
                            encoded = "";
                            step = 11;
                            slot = 12;
                            break;
                        case 11:
                            decoded[slot] = value;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            break;
                        case 12:
                            decoded[slot] = value;
                            slot = 14;
                            step = 13;
                            encoded = "";
                            break;
                        case 13:
                            decoded[slot] = value;
                            slot = 15;
                            step = 14;
                            encoded = "";
                            break;
                        case 14:
                            decoded[slot] = value;
                            step = 15;
                            encoded = "";
                            slot = 16;
                            break;
                        case 15:
                            decoded[slot] = value;
                            slot = 17;
                            encoded = "";
                            step = 16;
                            break;
                        case 16:
                            decoded[slot] = value;
                            slot = 18;
                            step = 17;
                            encoded = "";
                            break;
                        case 17:
                            decoded[slot] = value;
                            step = 18;
                            encoded = "";
                            slot = 19;
                            break;
                        case 18:
                            decoded[slot] = value;
                            slot = 20;
                            encoded = "";
                            step = 19;
                            break;
                        case 19:
                            decoded[slot] = value;
                            slot = 21;
                            step = 20;
                            encoded = "";
                            break;
                        case 20:
                            decoded[slot] = value;
                            slot = 22;
                            step = 21;
                            encoded = "";
                            break;
                        case 21:
                            decoded[slot] = value;
                            slot = 23;
                            step = 22;
                            encoded = "";
                            break;
                        case 22:
                            decoded[slot] = value;
                            slot = 24;
                            step = 23;
                            encoded = "";
                            break;
                        case 23:
                            decoded[slot] = value;
                            slot = 25;
                            step = 24;
                            encoded = "";
                            break;
                        case 24:
                            decoded[slot] = value;
                            slot = 26;
                            step = 25;
                            encoded = "";
                            break;
                        case 25:
                            decoded[slot] = value;
                            slot = 27;
                            step = 26;
                            encoded = "";
                            break;
                        case 26:
                            decoded[slot] = value;
                            slot = 28;
                            step = 27;
                            encoded = "";
                            break;
                        case 27:
                            decoded[slot] = value;
                            slot = 29;
                            step = 28;
                            encoded = "";
                            break;
                        case 28:
                            decoded[slot] = value;
                            slot = 30;
                            step = 29;
                            encoded = "";
                            break;
                        case 29:
                            decoded[slot] = value;
                            slot = 31;
                            step = 30;
                            encoded = "";
                            break;
                        case 30:
                            decoded[slot] = value;
                            slot = 32;
                            step = 31;
                            encoded = "";
                            break;
                        case 31:
                            decoded[slot] = value;
                            slot = 33;
                            step = 32;
                            encoded = "";
                            break;
                        case 32:
                            decoded[slot] = value;
                            slot = 34;
                            step = 33;
                            encoded = "";
                            break;
                        case 33:
                            decoded[slot] = value;
                            slot = 35;
                            step = 34;
                            encoded = "";
                            break;
                        case 34:
                            decoded[slot] = value;
                            slot = 36;
                            step = 35;
                            encoded = "";
                            break;
                        case 35:
                            decoded[slot] = value;
                            slot = 37;
                            step = 36;
                            encoded = "";
                            break;
                        // The last case fills slot 37, assigns the array to STRINGS and leaves the
                        // outer loop. STRINGS is assigned nowhere else.
                        case 36:
                            decoded[slot] = value;
                            STRINGS = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            step = 0;
                            slot = 1;
                            break;
                    }
                    // Leaving the inner loop restarts the outer one, which processes the next
                    // encoded text with the updated step and slot.
                    break;
                }
                pending = 1;
            }
        }
    }

    /**
     * Reads one integer column, named by the caller, from the row whose id equals groupID.
     * fieldName is joined into the SQL text between STRINGS[31] and STRINGS[30] and later looked
     * up with getColumnIndex, so it must be a plain column name; the id goes in as a bound
     * argument. The result is 0 when the check fails, when no row matches, or when the stored
     * value is 0, and callers cannot tell these cases apart.
     */
    public static int getIntField(long groupID, String fieldName) {
        if (!ApiHelper.checkInit(STRINGS[29])) {
            return 0;
        }
        StringBuilder selection = new StringBuilder(STRINGS[31]);
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(groupID);
        return querySingleInt(DbAccess.rawQuery(selection.append(fieldName).append(STRINGS[30]).toString(), selectionArgs), fieldName);
    }

    /**
     * Returns null when the init check fails or no row matches. Otherwise it returns the first
     * matching row, mapped by the Cursor overload.
     */
    public static GroupInfo2 getGroup(long groupID) {
        if (!ApiHelper.checkInit(STRINGS[25])) {
            return null;
        }
        return getGroup(DbAccess.rawQuery(STRINGS[26], new String[]{String.valueOf(groupID)}));
    }

    /**
     * Returns null, not an empty list, when the init check fails or the table has no rows.
     */
    public static List<Long> getAllGroupIds() {
        if (!ApiHelper.checkInit(STRINGS[27])) {
            return null;
        }
        return getAllGroupIds(DbAccess.rawQuery(STRINGS[28], null));
    }

    /**
     * Changes only the columns present in values, for the single row with this id. Listeners are
     * notified only when DbAccess reports success, so a failed update produces no title, avatar or
     * no-disturb refresh.
     */
    public static boolean updateGroup(long groupId, ContentValues values) {
        if (!ApiHelper.checkInit(STRINGS[10])) {
            return false;
        }
        if (values == null) {
            Logger.warn(STRINGS[4], STRINGS[9]);
            return false;
        }

        // The id is passed as the one bound argument for the where clause in STRINGS[11].
        boolean successful = DbAccess.update(STRINGS[8], values, STRINGS[11], new String[]{String.valueOf(groupId)});

        if (successful) {
            notifyGroupChanged(groupId, values);
        }

        return successful;
    }

    /**
     * Upserts one group. A new row always gets every column, including no-disturb and blocked
     * state. An existing row gets those two columns only when the matching flag is true, so
     * otherwise their stored values stay as they are.
     */
    public static boolean saveGroup(GroupInfo2 group, boolean isInfoSynced, boolean isBlockUpdated) {
        if (group == null) {
            Logger.warn(STRINGS[4], STRINGS[12]);
            return false;
        }
        long groupId = group.getGroupID();
        // Inserts when the check fails or no row exists yet for this group, otherwise updates it.
        boolean doesExist = ApiHelper.checkInit(STRINGS[14])
                && doesGroupExist(DbAccess.rawQuery(STRINGS[15], new String[]{String.valueOf(groupId)}));
        if (!doesExist) {
            ContentValues values = toContentValues(group, true, true);
            // With CONFLICT_IGNORE, a conflicting insert is skipped rather than raising an error.
            // Only a positive row id counts as success and triggers notification, and the full
            // column set is passed along.
            long rowId = DbAccess.insertWithOnConflict(STRINGS[8], values, SQLiteDatabase.CONFLICT_IGNORE);
            if (rowId > 0) {
                notifyGroupChanged(group.getGroupID(), values);
            }
            return rowId > 0;
        }
        if (group != null) {
            return updateGroup(group.getGroupID(), toContentValues(group, isInfoSynced, isBlockUpdated));
        }
        Logger.warn(STRINGS[4], STRINGS[13]);
        return false;
    }

    /**
     * Applies one set of values to every id in a single statement. The where clause is built by
     * StringHelper.joinIds from the id column STRINGS[7], so no bound arguments are passed. A null
     * or empty collection returns false before the init check runs.
     */
    public static boolean updateGroups(Collection<Long> groupIds, ContentValues values) {
        if (groupIds == null || groupIds.isEmpty()) {
            Logger.debug(STRINGS[4], STRINGS[22]);
            return false;
        }
        if (!ApiHelper.checkInit(STRINGS[21])) {
            return false;
        }
        boolean successful = DbAccess.update(STRINGS[8], values,
                StringHelper.joinIds(STRINGS[7], groupIds), null);

        // After the single update succeeds, listeners are notified once per id, each time with the
        // full values.
        if (successful) {
            for (Long groupId : groupIds) {
                notifyGroupChanged(groupId, values);
            }
        }

        return successful;
    }

    /**
     * Returns 0 when the init check fails or no row matches.
     */
    public static int getMaxMemberCount(long groupID) {
        if (!ApiHelper.checkInit(STRINGS[1])) {
            return 0;
        }
        return getMaxMemberCount(DbAccess.rawQuery(STRINGS[0], new String[]{String.valueOf(groupID)}));
    }

    /**
     * The id is written as well, which the insert path needs; on the update path it rewrites the
     * id with its current value. The two flags decide whether the no-disturb and blocked columns
     * are included at all.
     */
    private static ContentValues toContentValues(GroupInfo2 group, boolean isInfoSynced, boolean isBlockedUpdated) {
        ContentValues value = new ContentValues();
        value.put(STRINGS[7], group.getGroupID());
        value.put(STRINGS[2], group.getGroupName());
        value.put(STRINGS[17], group.getGroupDescription());
        value.put(STRINGS[20], group.getGroupLevel());
        value.put(STRINGS[19], group.getGroupFlag());
        value.put(STRINGS[18], group.getMaxMemberCount());
        value.put(STRINGS[5], group.getAvatar());
        if (isInfoSynced) {
            value.put(STRINGS[3], group.getNoDisturb());
        }
        if (isBlockedUpdated) {
            value.put(STRINGS[16], group.isGroupBlocked());
        }

        return value;
    }

    /**
     * Sets the no-disturb column to 0 on the rows matched by STRINGS[36], without blocking the
     * caller. The continuation forwards the update result and calls
     * ConversationManager.onGroupNoDisturbCleared only when that result is true. A failed init
     * check returns an already completed false task.
     */
    public static Task<Boolean> clearAllNoDisturb() {
        if (!ApiHelper.checkInit(STRINGS[37])) {
            return Task.forResult(false);
        }

        ContentValues values = new ContentValues();
        values.put(STRINGS[3], 0);
        return DbAccess.updateAsync(STRINGS[8], values, STRINGS[36], null).continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> t) throws Exception {
                boolean result = t.getResult();
                if (result) {
                    ConversationManager.getInstance().onGroupNoDisturbCleared();
                }
                return result;
            }
        });
    }

    /**
     * Get common group info.
     *
     * @param c Cursor of group table.
     * @return Common group info, include name, avatar, level, no disturb etc.
     */
    private static GroupInfo2 getGroup(Cursor c) {
        GroupInfo2 groupInfo = null;
        // A null or empty cursor gives null. A non-null cursor is still closed here because every
        // cursor helper closes the cursor it receives.
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            return groupInfo;
        }

        try {
            // Only the first row is mapped; any further rows are ignored.
            if (c.moveToNext() && c != null) {
                groupInfo = new GroupInfo2();
                // Every column read below, including the two extra columns, must be present in the
                // result of the STRINGS[26] query, since each value is found by name through
                // getColumnIndex.
                groupInfo.setExtraInt(c.getInt(c.getColumnIndex(STRINGS[34])));
                groupInfo.setGroupID(c.getLong(c.getColumnIndex(STRINGS[7])));
                groupInfo.setExtraString(c.getString(c.getColumnIndex(STRINGS[35])));
                groupInfo.setGroupName(c.getString(c.getColumnIndex(STRINGS[2])));
                groupInfo.setGroupDescription(c.getString(c.getColumnIndex(STRINGS[17])));
                groupInfo.setGroupLevel(c.getInt(c.getColumnIndex(STRINGS[20])));
                groupInfo.setGroupFlag(c.getInt(c.getColumnIndex(STRINGS[19])));
                groupInfo.setNoDisturb(c.getInt(c.getColumnIndex(STRINGS[3])));
                groupInfo.setMaxMemberCount(c.getInt(c.getColumnIndex(STRINGS[18])));
                groupInfo.setGroupBlocked(c.getInt(c.getColumnIndex(STRINGS[16])));
                groupInfo.setAvatar(c.getString(c.getColumnIndex(STRINGS[5])));
            }
        } finally {
            c.close();
        }

        return groupInfo;
    }

    /**
     * Sends on only the changes actually present in values. A non-empty name updates the
     * conversation title, an avatar key updates the conversation avatar, and a no-disturb key
     * refreshes BizConfig. An empty or null name is skipped, so the title is never blanked.
     */
    private static void notifyGroupChanged(long groupId, ContentValues values) {
        if (values.containsKey(STRINGS[2]) && !TextUtils.isEmpty(values.getAsString(STRINGS[2]))) {
            Logger.info(STRINGS[4], STRINGS[6]);
            ConversationManager.getInstance().updateTitle(ConversationType.group, String.valueOf(groupId), "", values.getAsString(STRINGS[2]));
        }

        // The stored avatar value goes through StringHelper.getLastSegment and
        // EventReporter.getFilePath with BizConfig.avatarDir, and that derived path, not the raw
        // value, becomes the conversation avatar.
        if (values.containsKey(STRINGS[5])) {
            ConversationManager.getInstance().updateAvatar(ConversationType.group, String.valueOf(groupId), "",
                    EventReporter.getFilePath(BizConfig.avatarDir, StringHelper.getLastSegment(values.getAsString(STRINGS[5]))));
        }

        if (values.containsKey(STRINGS[3])) {
            BizConfig.refreshNoDisturb();
        }
    }

    /**
     * Reads column STRINGS[18], the one toContentValues fills from getMaxMemberCount, from the
     * first row. It gives 0 when there is no cursor or no row.
     */
    private static int getMaxMemberCount(Cursor c) {
        int maxMemberCount = 0;
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            return maxMemberCount;
        }

        try {
            if (c.moveToNext()) {
                maxMemberCount = c.getInt(c.getColumnIndex(STRINGS[18]));
            }
        } finally {
            c.close();
        }

        return maxMemberCount;
    }

    /**
     * Collects the id column from every row, in cursor order. It returns null rather than an empty
     * list when the cursor is null or empty, so callers must check for null before iterating.
     */
    private static List<Long> getAllGroupIds(Cursor c) {
        List<Long> list = null;
        if (c != null && c.getCount() > 0) {
            try {
                list = new ArrayList<>();
                while (c.moveToNext()) {
                    list.add(Long.valueOf(c.getLong(c.getColumnIndex(STRINGS[7]))));
                }
            } finally {
                c.close();
            }
        } else if (c != null) {
            c.close();
        }

        return list;
    }

    /**
     * The reader behind getIntField, with the same null, empty and close rules as the other cursor
     * helpers. It reads columnName from the first row only and returns 0 otherwise.
     */
    private static int querySingleInt(Cursor c, String columnName) {
        int result = 0;
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            return result;
        }

        try {
            if (c.moveToNext()) {
                result = c.getInt(c.getColumnIndex(columnName));
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Works like clearAllNoDisturb but sets the blocked column STRINGS[16] to 0 on the rows
     * matched by STRINGS[33]. It calls ConversationManager.onGroupBlockedCleared only when the
     * asynchronous update reports true.
     */
    public static Task<Boolean> clearAllBlocked() {
        if (!ApiHelper.checkInit(STRINGS[32])) {
            return Task.forResult(false);
        }
        ContentValues values = new ContentValues();
        values.put(STRINGS[16], 0);
        return DbAccess.updateAsync(STRINGS[8], values, STRINGS[33], null).continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> t) throws Exception {
                boolean result = t.getResult();
                if (result) {
                    ConversationManager.getInstance().onGroupBlockedCleared();
                }
                return result;
            }
        });
    }

    /**
     * Expects a cursor whose column STRINGS[24] holds a count. The loop keeps the value from the
     * last row, so a single count row decides the result. For example, a count of 1 gives true and
     * saveGroup updates, while 0 gives false and saveGroup inserts.
     */
    private static boolean doesGroupExist(Cursor cursor) {
        int count;
        if (cursor != null && cursor.getCount() > 0) {
            count = 0;
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[24]));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            count = 0;
        }
        // The count is logged on every call, including when the cursor was null and the count
        // defaulted to 0.
        Logger.debug(STRINGS[4], STRINGS[23] + count);
        return count > 0;
    }
}
