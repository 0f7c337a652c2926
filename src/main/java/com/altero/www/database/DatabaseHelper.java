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

    /**
     * The CREATE statements and DBManager write these table names as literals. Changing a constant
     * does not rename any table.
     */
    public static final String DATABASE_NAME = "UserDB.db";
    public static final String TABLE_USER = "user";//用户信息表
    public static final String TABLE_VERSION = "app_version";//APP信息表
    public static final String TABLE_OPEN = "open_close";//开闭环表

    //数据库版本
    public static final int DATABASE_VERSION = 1;

    /**
     * Lets a caller choose another file name, version and error handler. Only the one-argument
     * constructor uses DATABASE_NAME and DATABASE_VERSION.
     */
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
     * This is the constructor DBManager uses.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        LogUtils.d("DatabaseHelper Constructor");
    }

    /**
     * Runs only when the database file does not exist yet. Existing installs never run it again,
     * so new tables added here reach fresh installs only.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d("DatabaseHelper onCreate");
        // Each create method catches its own failure, so one failing table does not stop the
        // others, and the file is still marked as version 1.
        createVersion(db);
        createUser(db);
        createOpen(db);
    }

    /**
     * This method is empty. Raising DATABASE_VERSION would call it and leave existing tables as
     * they are, so any schema change on existing installs needs code here.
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
        StringBuffer myLottery = new StringBuffer();
        myLottery.append("CREATE TABLE [open_close] (");
        myLottery.append("[_id] INTEGER NOT NULL PRIMARY KEY, ");
        myLottery.append("[name] TEXT,");
        myLottery.append("[open] INTEGER)");
        try {
            db.execSQL(myLottery.toString());
        } catch (Exception e) {
            LogUtils.d("DatabaseHelper createOpen" + e.getMessage());
        }
    }

    public void createVersion(SQLiteDatabase db){
        LogUtils.d("DatabaseHelper createVersion");
        StringBuffer myLottery = new StringBuffer();
        myLottery.append("CREATE TABLE [app_version] (");
        myLottery.append("[_id] INTEGER NOT NULL PRIMARY KEY, ");
        myLottery.append("[version_name] TEXT,");
        myLottery.append("[now_version] TEXT,");
        myLottery.append("[last_time] DOUBLE)");
        try {
            db.execSQL(myLottery.toString());
        } catch (Exception e) {
            LogUtils.d("DatabaseHelper createVersion" + e.getMessage());
        }
    }

    /**
     * These column names must match the keys in DBManager.add and queryUser. Those methods access
     * columns by name, so column order does not matter. Square brackets are SQLite identifier
     * quoting.
     */
    public void createUser(SQLiteDatabase db){
        LogUtils.d("DatabaseHelper createUser");
        StringBuffer myLottery = new StringBuffer();
        myLottery.append("CREATE TABLE [user] (");
        myLottery.append("[_id] INTEGER NOT NULL PRIMARY KEY, ");
        myLottery.append("[user_id] INTEGER,");
        myLottery.append("[name] TEXT,");
        myLottery.append("[phone] TEXT,");
        myLottery.append("[class_id] TEXT,");
        myLottery.append("[pwd] TEXT,");
        myLottery.append("[token] TEXT,");
        myLottery.append("[cover] TEXT,");
        myLottery.append("[title] TEXT,");
        myLottery.append("[nick] TEXT,");
        myLottery.append("[true_name] TEXT,");
        myLottery.append("[id_card] TEXT,");
        myLottery.append("[gender] TEXT,");
        myLottery.append("[city_id] TEXT,");
        myLottery.append("[address] TEXT,");
        myLottery.append("[content] TEXT,");
        myLottery.append("[reviewed] TEXT,");
        myLottery.append("[reject] TEXT,");
        myLottery.append("[create_time] INTEGER,");
        myLottery.append("[last_time] INTEGER,");
        myLottery.append("[jmsg_name] TEXT,");
        myLottery.append("[jmsg_pwd] TEXT,");
        myLottery.append("[status] INTEGER)");
        try {
            db.execSQL(myLottery.toString());
        } catch (Exception e) {
            LogUtils.d("DatabaseHelper createUser" + e.getMessage());
        }
    }
}
