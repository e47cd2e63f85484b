package com.ralvodor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite database. init opens it off the main thread and then calls back on the
 * main thread. The tables belong to the classes that use them; a new database version drops
 * them all (their data are caches of the server) for those classes to create again.
 */
public class DbUtils2 {

    public interface DbInitCallback {
        void onInitFinish();
    }

    private static SQLiteOpenHelper helper;

    /**
     * @param appVersionCode the version code of the running app, logged with the database
     * @param dbVersion      the database version
     */
    public static void init(Context context, final String dbName, final int appVersionCode, final int dbVersion,
                            final DbInitCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (DbUtils2.class) {
                        if (helper == null) {
                            helper = new Helper(appContext, dbName, dbVersion);
                        }
                        helper.getWritableDatabase();
                    }
                    LogUtil.info("DbUtils2", dbName + " open, version " + dbVersion + ", app " + appVersionCode);
                } catch (RuntimeException e) {
                    LogUtil.error("cannot open " + dbName, e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onInitFinish();
                        }
                    }
                });
            }
        }, "db-init").start();
    }

    /**
     * The open database; null before init.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        return helper == null ? null : helper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tables are created by their users
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTables(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTables(db);
        }

        private void dropTables(SQLiteDatabase db) {
            List<String> tables = new ArrayList<String>();
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
                    new String[]{"table", "sqlite_%"});
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String table : tables) {
                if (!"android_metadata".equals(table)) {
                    db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
                }
            }
        }
    }
}
