/*
 * Keeps the signed-in user's profile as a single row of a local SQLite database, and empties app
 * tables on request. The constructor opens one writable connection through DatabaseHelper, which
 * builds the schema on first run. add, queryUser and the delete methods all share that connection.
 * add writes the user under the fixed key _id 1 and queryUser reads that same key back, so a
 * stored user has to be removed with delete before add can replace it. IsTableExist opens a
 * second, short-lived connection to the same file.
 */
package com.altero.www.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altero.www.modal.UserModal;
import com.altero.www.utils.LogUtils;

public class DBManager {

    /**
     * Not read again in this class after the constructor has used it to open db.
     */
    private DatabaseHelper helper;
    /**
     * The one writable connection, used by every method except IsTableExist. It stays null if the
     * constructor's open failed, and later calls then hit a NullPointerException; every method
     * except deleteTableMenu catches it.
     */
    private SQLiteDatabase db;
    public DBManager(Context context) {
        LogUtils.d("DBManager --> Constructor");
        try {
            // getDir creates this private directory if it is missing, but it is only logged here;
            // the database file goes wherever DatabaseHelper opens it, not into this directory.
            LogUtils.d("DBManager file" + context.getDir("com.altero.www", Context.MODE_PRIVATE));
            helper = new DatabaseHelper(context);
            // On the first open this runs DatabaseHelper.onCreate, which creates the user,
            // app_version and open_close tables. A failure here is only logged and leaves db null.
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            LogUtils.d("getWritableDatabase error" + e.getMessage());
        }
    }

    /**
     * Stores the user as row _id 1. _id is the primary key, so a second add while that row exists
     * conflicts: insert returns -1 and the stored row stays unchanged. Call delete first to
     * replace the user. The login password is not stored: the token signs the requests.
     */
    public void add(UserModal user){
        LogUtils.d("DBManager --> add");
        try {
            ContentValues values = new ContentValues();
            // Fixed key: queryUser selects only _id 1, so this is the only row it will ever read
            // back.
            values.put("_id", 1);
            values.put("user_id", user.getId());
            values.put("name", user.getName());
            values.put("phone", user.getPhone());
            values.put("class_id", user.getClass_id());
            values.put("token", user.getToken());
            values.put("cover", user.getCover());
            values.put("title", user.getTitle());
            values.put("nick", user.getNick());
            values.put("true_name", user.getTrue_name());
            values.put("id_card", user.getId_card());
            values.put("gender", user.getGender());
            values.put("city_id", user.getCity_id());
            values.put("address", user.getAddress());
            values.put("content", user.getContent());
            values.put("reviewed", user.getReviewed());
            values.put("reject", user.getReject());
            values.put("create_time", user.getCreate_time());
            values.put("last_time", user.getLast_time());
            values.put("status", user.getStatus());
            values.put("jmsg_name", user.getJmsg_name());
            values.put("jmsg_pwd", user.getJmsg_pwd());
            // _id is an INTEGER PRIMARY KEY and so is the rowid, which means a successful insert
            // logs 1. The "_id" null-column hack never takes effect, because values is never
            // empty.
            long rowId = db.insert("user", "_id", values);
            LogUtils.d("添加用户：" + rowId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserModal queryUser(){
        // Returned even when no row matches or the query throws, so callers always get a non-null
        // object, whose fields then keep whatever UserModal starts with.
        UserModal user = new UserModal();
        LogUtils.d("DBManager --> query");
        try {
            // The string argument "1" matches the integer key written by add. The loop runs at
            // most once because _id is unique.
            Cursor c = db.rawQuery("select * from user where _id=?", new String[]{"1"});
            while (c.moveToNext()) {
                int user_id = c.getInt(c.getColumnIndex("user_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String phone = c.getString(c.getColumnIndex("phone"));
                String class_id = c.getString(c.getColumnIndex("class_id"));
                // add never writes pwd, so for rows it wrote this column is NULL and setPwd
                // receives null.
                String pwd = c.getString(c.getColumnIndex("pwd"));
                String token = c.getString(c.getColumnIndex("token"));
                String cover = c.getString(c.getColumnIndex("cover"));
                String title = c.getString(c.getColumnIndex("title"));
                String nick = c.getString(c.getColumnIndex("nick"));
                String true_name = c.getString(c.getColumnIndex("true_name"));
                String id_card = c.getString(c.getColumnIndex("id_card"));
                String gender = c.getString(c.getColumnIndex("gender"));
                String city_id = c.getString(c.getColumnIndex("city_id"));
                String address = c.getString(c.getColumnIndex("address"));
                String content = c.getString(c.getColumnIndex("content"));
                String reviewed = c.getString(c.getColumnIndex("reviewed"));
                String reject = c.getString(c.getColumnIndex("reject"));
                int create_time = c.getInt(c.getColumnIndex("create_time"));
                int last_time = c.getInt(c.getColumnIndex("last_time"));
                int status = c.getInt(c.getColumnIndex("status"));
                String jmsg_name = c.getString(c.getColumnIndex("jmsg_name"));
                String jmsg_pwd = c.getString(c.getColumnIndex("jmsg_pwd"));

                user.setId(user_id);
                user.setName(name);
                user.setPhone(phone);
                user.setClass_id(class_id);
                user.setPwd(pwd);
                user.setToken(token);
                user.setCover(cover);
                user.setTitle(title);
                user.setNick(nick);
                user.setTrue_name(true_name);
                user.setId_card(id_card);
                user.setGender(gender);
                user.setCity_id(city_id);
                user.setAddress(address);
                user.setContent(content);
                user.setReviewed(reviewed);
                user.setReject(reject);
                user.setCreate_time(create_time);
                user.setLast_time(last_time);
                user.setStatus(status);
                user.setJmsg_name(jmsg_name);
                user.setJmsg_pwd(jmsg_pwd);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 清空菜单表
     */
    public void deleteTableMenu(){
        // Runs without a try: a null db or any SQL error goes straight to the caller, unlike the
        // other delete methods.
        db.execSQL("delete from menu");
    }

    /**
     * 清空用户表（参数未使用）
     */
    public void delete(int id){
        try {
            // Removes every row whatever id is passed, which frees key _id 1 so the next add can
            // insert again.
            db.execSQL("delete from user");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void deleteLogin(){
        // Catches every exception, so a failure here never reaches the caller.
        try {
            db.execSQL("delete from login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteVersion(){
        try {
            db.execSQL("delete from app_version");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * 检查指定数据表是否存在
     */
    public boolean IsTableExist(String tableName) {
        // Opens its own connection to db's file instead of using db, and closes it before
        // returning. isSuccess starts as false, so any exception makes the method report false.
        LogUtils.d("IsTableExist 检查" + tableName + "表是否存在");
        boolean isSuccess = false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.db.getPath(), null, null);
            Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
            // count(*) always yields exactly one row, so moveToFirst succeeds. With
            // DatabaseHelper's schema, "user" counts 1 and returns true, while "menu" counts 0 and
            // returns false.
            cursor.moveToFirst();
            LogUtils.d("IsTableExist 检查" + cursor.getInt(0));
            isSuccess = cursor.getInt(0) != 0;
            if (!isSuccess) {
                LogUtils.d("IsTableExist 检查" + false);
            }
            cursor.close();
            // Closes only this local connection; the field db stays open.
            db.close();
            LogUtils.d("IsTableExist 检查" + isSuccess);
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public void close() {
        try {
            // db is never reopened, so later calls on this instance run against a closed
            // connection.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
