/*
 * Defines the local SQLite schema for the file UserDB.db at version 1. SQLiteOpenHelper calls
 * onCreate the first time the file is opened, and onCreate builds the app_version, user and
 * open_close tables in that order. Each create method catches and logs its own error, so one
 * failed table does not stop the next. onUpgrade only logs, so raising DATABASE_VERSION would run
 * it without changing any table.
 */
package com.altero.www.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altero.www.utils.LogUtils;

/**
 * desc   : 数据库帮助类
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "UserDB.db";
    /**
     * The create methods write table names literally in their SQL and do not use these constants,
     * so renaming a constant does not rename a table.
     */
    public static final String TABLE_USER = "user";//用户信息表
    public static final String TABLE_VERSION = "app_version";//APP信息表
    public static final String TABLE_OPEN = "open_close";//开闭环表

    //数据库版本
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version,
                          DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);

    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The constructor DBManager uses: it fixes the file name and version and passes no cursor
     * factory.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        LogUtils.d("DatabaseHelper Constructor");
    }

    /**
     * Runs only when the file has no schema yet; SQLiteOpenHelper wraps it in a transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d("DatabaseHelper onCreate");
        createVersion(db);
        createUser(db);
        createOpen(db);
    }

    /**
     * Leaves existing tables untouched on any version change, so columns added to the create
     * methods reach only fresh installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d("DatabaseHelper onUpgrade");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtils.d("DatabaseHelper onOpen");
    }

    public void createOpen(SQLiteDatabase db){
        LogUtils.d("DatabaseHelper createOpen");
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE [open_close] (");
        // INTEGER PRIMARY KEY makes _id an alias of the rowid, so each value must be unique.
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY, ");
        sql.append("[name] TEXT,");
        sql.append("[open] INTEGER)");
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            LogUtils.d("DatabaseHelper createOpen" + e.getMessage());
        }
    }

    public void createVersion(SQLiteDatabase db){
        LogUtils.d("DatabaseHelper createVersion");
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE [app_version] (");
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY, ");
        sql.append("[version_name] TEXT,");
        sql.append("[now_version] TEXT,");
        // SQLite gives a DOUBLE column REAL affinity.
        sql.append("[last_time] DOUBLE)");
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            LogUtils.d("DatabaseHelper createVersion" + e.getMessage());
        }
    }

    /**
     * Column names here must match the keys DBManager.add writes and queryUser reads. pwd is among
     * the columns queryUser reads, but add never fills it.
     */
    public void createUser(SQLiteDatabase db){
        LogUtils.d("DatabaseHelper createUser");
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE [user] (");
        // DBManager only ever writes _id 1, so through it this table holds at most one user.
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY, ");
        sql.append("[user_id] INTEGER,");
        sql.append("[name] TEXT,");
        sql.append("[phone] TEXT,");
        sql.append("[class_id] TEXT,");
        sql.append("[pwd] TEXT,");
        sql.append("[token] TEXT,");
        sql.append("[cover] TEXT,");
        sql.append("[title] TEXT,");
        sql.append("[nick] TEXT,");
        sql.append("[true_name] TEXT,");
        sql.append("[id_card] TEXT,");
        sql.append("[gender] TEXT,");
        sql.append("[city_id] TEXT,");
        sql.append("[address] TEXT,");
        sql.append("[content] TEXT,");
        sql.append("[reviewed] TEXT,");
        sql.append("[reject] TEXT,");
        sql.append("[create_time] INTEGER,");
        sql.append("[last_time] INTEGER,");
        sql.append("[jmsg_name] TEXT,");
        sql.append("[jmsg_pwd] TEXT,");
        sql.append("[status] INTEGER)");
        // execSQL throws if the table already exists; the error is logged and swallowed, so
        // onCreate carries on.
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            LogUtils.d("DatabaseHelper createUser" + e.getMessage());
        }
    }
}
