/*
 * Caches class-group details in one SQLite table keyed by group id, behind a single instance bound
 * to the application context. saveGroupInfo writes or overwrites a row by id and getGroupInfo
 * reads it back as a GroupInfo, or null; an upgrade drops the table and its groups.
 */
package com.ralvodor.sharelibrary.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralvodor.sharelibrary.database.bean.GroupInfo;

/**
 * 班级群信息，保存在本地数据库，按群id查找。
 */
public class GroupDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "group_info.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "group_info";

    private static GroupDao instance;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build one. Only
     * the application context is kept, so no activity is held.
     */
    public static synchronized GroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupDao(context.getApplicationContext());
        }
        return instance;
    }

    private GroupDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // groupid is the primary key, which lets saveGroupInfo replace rows by id; the numeric ids
        // are stored as INTEGER and read back as long.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "groupid TEXT PRIMARY KEY, "
                + "kindergartenid INTEGER, "
                + "kindergartenname TEXT, "
                + "classid INTEGER, "
                + "classname TEXT, "
                + "checkinid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Adds the group, or replaces the one saved under the same group id.
     */
    public void saveGroupInfo(GroupInfo info) {
        // A null info or empty group id writes nothing, since the id is the row's key.
        if (info == null || TextUtils.isEmpty(info.groupid)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("groupid", info.groupid);
        values.put("kindergartenid", info.kindergartenid);
        values.put("kindergartenname", info.kindergartenname);
        values.put("classid", info.classid);
        values.put("classname", info.classname);
        values.put("checkinid", info.checkinid);
        // CONFLICT_REPLACE deletes the existing row with this groupid before inserting, so saving
        // the same group twice leaves one row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The group saved under this id, or null.
     */
    public GroupInfo getGroupInfo(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, null, "groupid = ?", new String[]{groupId},
                null, null, null);
        try {
            // No row for the id gives null, the same as an empty id.
            if (!cursor.moveToFirst()) {
                return null;
            }
            GroupInfo info = new GroupInfo();
            info.groupid = cursor.getString(cursor.getColumnIndexOrThrow("groupid"));
            info.kindergartenid = cursor.getLong(cursor.getColumnIndexOrThrow("kindergartenid"));
            info.kindergartenname = cursor.getString(cursor.getColumnIndexOrThrow("kindergartenname"));
            info.classid = cursor.getLong(cursor.getColumnIndexOrThrow("classid"));
            info.classname = cursor.getString(cursor.getColumnIndexOrThrow("classname"));
            info.checkinid = cursor.getLong(cursor.getColumnIndexOrThrow("checkinid"));
            return info;
        } finally {
            // Closing in finally releases the cursor on every return path, including the null one.
            cursor.close();
        }
    }
}
