/*
 * Stores and looks up chat accounts in the chat_user table: each static call opens a fresh helper
 * through open(), which makes sure the table exists, and closes it before returning.
 */
package com.altero.www.chat.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.altero.www.BaseApplication;
import com.altero.www.database.DatabaseHelper;

/**
 * A chat account that has logged in on this device, one row per userName and appKey, kept in the
 * app's database (table chat_user, created on first use).
 */
public class UserEntry {
    public String username;
    public String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    private static DatabaseHelper open() {
        DatabaseHelper helper = new DatabaseHelper(BaseApplication.getContext());
        // Run on every open, so the table exists before any query; IF NOT EXISTS makes the repeat
        // harmless.
        helper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS [chat_user] "
                + "([_id] INTEGER PRIMARY KEY, [username] TEXT, [appkey] TEXT)");
        return helper;
    }

    /**
     * The stored entry for this account, or null if it was never saved.
     */
    public static UserEntry getUser(String userName, String appKey) {
        DatabaseHelper helper = open();
        Cursor c = helper.getWritableDatabase().rawQuery(
                "select username, appkey from chat_user where username=? and appkey=?", new String[]{userName, appKey});
        UserEntry user = null;
        // Only the first matching row is read; any further rows with the same pair are ignored.
        if (c.moveToFirst()) {
            user = new UserEntry(c.getString(0), c.getString(1));
        }
        c.close();
        helper.close();
        return user;
    }

    /**
     * Inserts the row; returns its id, or -1 on failure.
     */
    public long save() {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("appkey", appKey);
        DatabaseHelper helper = open();
        // Inserts without looking for an existing row; SQLite assigns the _id primary key, and
        // that is what comes back.
        long id = helper.getWritableDatabase().insert("chat_user", null, values);
        helper.close();
        return id;
    }
}
