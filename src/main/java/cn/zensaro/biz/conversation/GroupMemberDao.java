/*
 * Stores and reads the members of chat groups, one SQLite table per group, with the table name
 * made from a fixed prefix and the group id. Public methods build that name with getTableName and,
 * except for addMembers, return false, null or 0 when tableExists finds no such table; several
 * also return early when ApiHelper.checkInit fails. Queries go through DbAccess, and the private
 * read helpers turn the returned cursor into a uid, a set of uids or GroupMember objects, closing
 * the cursor on every path. toContentValues fixes the column mapping that addMembers writes and
 * readMember reads back. transferOwner and addMembers do their writes in a DbAccess transaction,
 * and a null result from it becomes false.
 */
package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zensaro.biz.data.schema.TableNames;
import cn.zensaro.biz.model.GroupMember;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.log.Logger;
import cn.zensaro.core.db.TransactionContext;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class GroupMemberDao {

    /**
     * Column names and SQL fragments used below, restored once when the class loads; the index
     * picks the text, and the same index is used wherever the same column or fragment is needed.
     */
    private static final String[] STRINGS = decodeStrings(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
    }, 97, 82, 26, 60, 114);

    /**
     * Restores string constants that are stored XOR-obfuscated with a repeating cycle of five key values.
     */
    private static String[] decodeStrings(String[] encoded, int key0, int key1, int key2, int key3, int key4) {
        // The output array has the same length and order as the input, so index i of the result
        // comes from index i of the input.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key repeats every five characters: position 7 gives 7 % 5 = 2 and uses key2,
                // and position 10 wraps back to key0.
                switch (position % 5) {
                    case 0:
                        key = key0;
                        break;
                    case 1:
                        key = key1;
                        break;
                    case 2:
                        key = key2;
                        break;
                    case 3:
                        key = key3;
                        break;
                    default:
                        key = key4;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning means equal restored strings share one instance across the class and the
            // anonymous transactions, which restore their own tables the same way.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Maps a member onto the columns that readMember reads back, so a change to either method's
     * indices must be made in both.
     */
    public static ContentValues toContentValues(GroupMember member) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(STRINGS[3], member.getUid());
        contentValues.put(STRINGS[4], member.getTypeValue());
        contentValues.put(STRINGS[2], member.isKeepSilence());
        contentValues.put(STRINGS[1], member.getNickName());
        contentValues.put(STRINGS[0], member.getTimestamp());
        return contentValues;
    }

    /**
     * Returns null when the SDK is not initialised, when the group has no table, or when no row
     * matches the uid.
     */
    public static GroupMember getMember(long groupId, long uid) {
        if (!ApiHelper.checkInit(STRINGS[24])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (!tableExists(tableName)) {
            Logger.warn(STRINGS[6], STRINGS[22]);
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(STRINGS[23]);
        stringBuilder.append(tableName);
        stringBuilder.append(STRINGS[21]);
        // The uid is passed as a bound argument rather than spliced into the SQL; readFirstMember
        // closes the cursor.
        return readFirstMember(groupId, DbAccess.rawQuery(stringBuilder.toString(), new String[]{String.valueOf(uid)}));
    }

    /**
     * Returns null, not an empty map, when the SDK is not initialised or the table is missing, so
     * callers can tell "no table" apart from "no members".
     */
    public static Map<Long, GroupMember> getMembers(long groupId) {
        if (!ApiHelper.checkInit(STRINGS[29])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (!tableExists(tableName)) {
            Logger.warn(STRINGS[6], STRINGS[28]);
            return null;
        }
        // Passing null for every query part selects all rows and all columns of the group table.
        return readMembers(groupId, DbAccess.query(tableName, null, null, null, null, null));
    }

    /**
     * Uses the same query prefix as getOwnerUid but with no filter, so it collects the uid of
     * every row.
     */
    public static Set<Long> getUids(long groupId) {
        if (!ApiHelper.checkInit(STRINGS[27])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (!tableExists(tableName)) {
            Logger.warn(STRINGS[6], STRINGS[26]);
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(STRINGS[15]);
        stringBuilder.append(tableName);
        return readUids(DbAccess.rawQuery(stringBuilder.toString(), null));
    }

    /**
     * Any cursor with at least one row counts as proof that the table exists; a null cursor or
     * zero rows means it does not.
     */
    private static boolean tableExists(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        boolean exists = false;
        Cursor cursor = DbAccess.rawQuery(new StringBuilder(STRINGS[20]).append(tableName).append("").toString(), null);
        if (cursor != null && cursor.getCount() > 0) {
            exists = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * The decimal id follows the fixed prefix, so groups 42 and 420 get different table names.
     */
    public static String getTableName(long groupId) {
        StringBuilder stringBuilder = new StringBuilder(STRINGS[14]);
        stringBuilder.append(groupId);
        return stringBuilder.toString();
    }

    /**
     * Does nothing when the table is absent, so it can be called again after the group has already
     * been cleaned up.
     */
    public static void dropTable(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            StringBuilder stringBuilder = new StringBuilder(STRINGS[19]);
            stringBuilder.append(tableName);
            DbAccess.execSQL(stringBuilder.toString());
        }
    }

    /**
     * 根据{@code id}数组，批量更新成员
     */
    public static boolean updateMembers(long groupId, Collection<Long> ids, ContentValues updatedValues) {
        // A null or empty id list is rejected before the init check, so no query is built.
        if (ids==null || ids.isEmpty()) {
            Logger.e(STRINGS[6], STRINGS[5]);
            return false;
        } else if (!ApiHelper.checkInit(STRINGS[7])) {
            return false;
        } else {
            String tableName = getTableName(groupId);
            if (!tableExists(tableName)) {
                Logger.warn(STRINGS[6], STRINGS[8]);
                return false;
            }
            // StringHelper.joinIds builds the where clause from the uid column and the ids, which
            // is why the selection arguments are null.
            return DbAccess.update(tableName, updatedValues, StringHelper.joinIds(STRINGS[3], ids), null);
        }
    }

    /**
     * Unlike the other writers, this skips the SDK init check and only logs at debug level when
     * the table is missing.
     */
    public static boolean removeMembers(long groupId, Collection<Long> uids) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return DbAccess.delete(tableName, StringHelper.joinIds(STRINGS[3], uids), null);
        }
        Logger.d(STRINGS[6], STRINGS[25]);
        return false;
    }

    /**
     * 0 stands for "no owner found", both when a guard fails and when no row has the owner type.
     */
    public static long getOwnerUid(long groupId) {
        if (!ApiHelper.checkInit(STRINGS[16])) {
            return 0;
        }
        String tableName = getTableName(groupId);
        if (!tableExists(tableName)) {
            Logger.warn(STRINGS[6], STRINGS[18]);
            return 0;
        }
        StringBuilder stringBuilder = new StringBuilder(STRINGS[15]);
        stringBuilder.append(tableName);
        stringBuilder.append(STRINGS[17]);
        // The owner type value is bound as the argument, so only rows whose type equals
        // group_owner match; readFirstUid takes the first of them.
        return readFirstUid(DbAccess.rawQuery(stringBuilder.toString(), new String[]{String.valueOf(GroupMemberInfo.Type.group_owner.getValue())}));
    }

    public static boolean setNickName(long groupId, long uid, String nickName) {
        String tableName = getTableName(groupId);
        if (!tableExists(tableName)) {
            Logger.warn(STRINGS[6], STRINGS[30]);
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(STRINGS[1], nickName);
        // The where clause is built from the uid column alone and filled with the uid, so only
        // that member's nickname changes.
        return DbAccess.update(tableName, contentValues, StringHelper.joinStrings(new String[]{STRINGS[3]}), new String[]{String.valueOf(uid)});
    }

    /**
     * Promotes newOwnerUid and then demotes oldOwnerUid inside one transaction. For new 5 and old
     * 3, row 5 gets the owner type and, if that update succeeds, row 3 gets the plain member type;
     * the result is the second update's outcome.
     */
    public static boolean transferOwner(final long groupId, final long oldOwnerUid, final long newOwnerUid) {
        DbAccess.Transaction transaction = new DbAccess.Transaction() {
            // This transaction restores its own short string table with its own five keys,
            // separate from STRINGS.
            private final String[] strings = decodeStrings(new String[]{"", "", "", ""}, 20, 126, 96, 101, 1);

            @Override
            public final Object execInTransaction(TransactionContext transactionContext) throws JMessageException {
                String tableName = getTableName(groupId);
                boolean updated = false;
                if (tableExists(tableName)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(strings[3], Integer.valueOf(GroupMemberInfo.Type.group_owner.getValue()));
                    updated = DbAccess.update(tableName, contentValues, strings[2], new String[]{String.valueOf(newOwnerUid)});
                    // The old owner is demoted only when the promotion succeeded and the old uid
                    // is positive, so passing 0 performs the promotion alone.
                    if (updated && oldOwnerUid > 0) {
                        contentValues.clear();
                        contentValues.put(strings[3], Integer.valueOf(GroupMemberInfo.Type.group_member.getValue()));
                        updated = DbAccess.update(tableName, contentValues, strings[2], new String[]{String.valueOf(oldOwnerUid)});
                    }
                } else {
                    Logger.d(strings[0], strings[1]);
                }
                return updated;
            }
        };
        Boolean result = DbAccess.runInTransaction(transaction);
        // A null transaction result, such as when runInTransaction produces none, is reported as
        // false.
        return result == null ? false : result.booleanValue();
    }

    /**
     * Empties the table but keeps it, unlike dropTable, which removes the table itself.
     */
    public static boolean deleteAll(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return DbAccess.delete(tableName, null, null);
        }
        Logger.d(STRINGS[6], STRINGS[13]);
        return false;
    }

    /**
     * Reads the uid column from the first row only; a null or empty cursor gives 0.
     */
    private static long readFirstUid(Cursor cursor) {
        long uid = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return uid;
        }
        try {
            if (cursor.moveToNext()) {
                uid = cursor.getLong(cursor.getColumnIndex(STRINGS[3]));
            }
            if (cursor != null) {
                cursor.close();
            }
            return uid;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed before the throwable is passed on, so a failed read does not
            // keep it open.
            throw throwable;
        }
    }

    /**
     * LinkedHashSet keeps rows in cursor order and collapses repeated uids into one entry.
     */
    private static Set<Long> readUids(Cursor cursor) {
        Set<Long> uids = new LinkedHashSet<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return uids;
        }
        try {
            while (cursor.moveToNext()) {
                uids.add(cursor.getLong(cursor.getColumnIndex(STRINGS[3])));
            }
            cursor.close();
            return uids;
        } catch (Throwable throwable) {
            cursor.close();
            throw throwable;
        }
    }

    /**
     * Keyed by uid in cursor order; if two rows share a uid, the later row replaces the earlier
     * one.
     */
    private static Map<Long, GroupMember> readMembers(long groupId, Cursor cursor) {
        Map<Long, GroupMember> members = new LinkedHashMap<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return members;
        }
        try {
            while (cursor.moveToNext()) {
                GroupMember member = readMember(groupId, cursor);
                members.put(member.getUid(), member);
            }
            cursor.close();
            return members;
        } catch (Throwable throwable) {
            cursor.close();
            throw throwable;
        }
    }

    /**
     * The cursor must already be on a row; uid and timestamp go to the constructor and the other
     * columns are set afterwards, with the group id taken from the caller because it is not a
     * column.
     */
    private static GroupMember readMember(long groupId, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        GroupMember groupMember = new GroupMember(cursor.getLong(cursor.getColumnIndex(STRINGS[3])), cursor.getLong(cursor.getColumnIndex(STRINGS[0])));
        int typeValue = cursor.getInt(cursor.getColumnIndex(STRINGS[4]));
        boolean keepSilence = false;
        // Only a stored value of exactly 1 counts as silenced; 0, 2 or any other value reads as
        // false.
        if (cursor.getInt(cursor.getColumnIndex(STRINGS[2])) == 1) {
            keepSilence = true;
        }
        String nickName = cursor.getString(cursor.getColumnIndex(STRINGS[1]));
        groupMember.setTypeValue(typeValue);
        groupMember.setKeepSilence(keepSilence);
        groupMember.setNickName(nickName);
        groupMember.setGroupId(groupId);
        return groupMember;
    }

    /**
     * Reads only the first row, so if more than one row matches, the extras are ignored.
     */
    private static GroupMember readFirstMember(long groupId, Cursor cursor) {
        GroupMember groupMember = null;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return groupMember;
        }
        try {
            if (cursor.moveToNext()) {
                groupMember = readMember(groupId, cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            return groupMember;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    /**
     * Runs the query built from STRINGS[12], the table name and STRINGS[11], then reads an integer
     * from STRINGS[10] in the first row; the answer is true only when that integer is 0.
     */
    public static boolean hasUnsilencedMember(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            StringBuilder stringBuilder = new StringBuilder(STRINGS[12]);
            stringBuilder.append(tableName);
            stringBuilder.append(STRINGS[11]);
            Cursor cursor = DbAccess.rawQuery(stringBuilder.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    if (cursor.moveToNext()) {
                        // A missing table, a null cursor or an empty result all give false rather
                        // than an error.
                        boolean unsilenced = cursor.getInt(cursor.getColumnIndex(STRINGS[10])) == 0;
                        return unsilenced;
                    }
                    return false;
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        return false;
    }

    /**
     * Uses the same query prefix with no suffix and reports true when the first row's STRINGS[10]
     * value is greater than 0.
     */
    public static boolean hasSilencedMembers(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            StringBuilder stringBuilder = new StringBuilder(STRINGS[12]);
            stringBuilder.append(tableName);
            Cursor cursor = DbAccess.rawQuery(stringBuilder.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    if (cursor.moveToNext()) {
                        boolean silenced = cursor.getInt(cursor.getColumnIndex(STRINGS[10])) > 0;
                        return silenced;
                    }
                    return false;
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        return false;
    }

    /**
     * Checks whether a row for the given member already exists in the group member table.
     */
    static boolean memberExists(long uid, String tableName) {
        // Selects a single column of the rows whose uid matches; only whether any row comes back
        // matters, not its value.
        Cursor cursor = DbAccess.query(tableName, new String[]{STRINGS[9]}, StringHelper.joinStrings(new String[]{STRINGS[3]}), new String[]{String.valueOf(uid)}, null, null);
        boolean exists = true;
        if (cursor == null || cursor.getCount() <= 0) {
            exists = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Inserts new members and overwrites existing ones in one transaction, creating the group
     * table first when needed. A null collection makes the transaction return null, which is
     * reported as false.
     */
    public static boolean addMembers(final long groupId, final Collection<GroupMember> members) {
        DbAccess.Transaction transaction = new DbAccess.Transaction() {
            private final String[] strings = decodeStrings(new String[]{"", ""}, 62, 50, 87, 90, 102);

            private Boolean saveMembers() throws JMessageException {
                if (members == null) {
                    return null;
                }
                String tableName = getTableName(groupId);
                // The table is created only for a non-empty collection; an empty collection with
                // no table writes nothing and still returns true.
                if (!tableExists(tableName) && !members.isEmpty()) {
                    DbAccess.execSQL(TableNames.getCreateTableSql(tableName));
                }
                for (GroupMember member : members) {
                    ContentValues contentValues = toContentValues(member);
                    // The existence check decides between insert and update, so a member already
                    // stored is rewritten with all fields from toContentValues.
                    if (!memberExists(member.getUid(), tableName)) {
                        // An insert result of zero or less counts as failure; throwing stops the
                        // loop, so no later member in this call is written.
                        if (DbAccess.insertWithOnConflict(tableName, contentValues, SQLiteDatabase.CONFLICT_IGNORE) <= 0) {
                            throw new JMessageException(strings[0]);
                        }
                    } else if (!DbAccess.update(tableName, contentValues, StringHelper.joinStrings(new String[]{strings[1]}), new String[]{String.valueOf(member.getUid())})) {
                        throw new JMessageException(strings[0]);
                    }
                }
                return Boolean.valueOf(true);
            }

            @Override
            public final Object execInTransaction(TransactionContext transactionContext) throws JMessageException {
                return saveMembers();
            }
        };
        Boolean result = DbAccess.runInTransaction(transaction);
        return result == null ? false : result.booleanValue();
    }
}
