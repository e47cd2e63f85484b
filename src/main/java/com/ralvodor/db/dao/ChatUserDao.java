/*
 * Keeps chat contacts in one SQLite file per account; the file name is the account with each
 * character other than a letter, digit or underscore turned into an underscore. Every lookup and
 * list goes through query, which turns each matching row into a ChatUser in _id order. save
 * updates the row keyed by user id, else by imid, and inserts only when no row matched. save and
 * query are synchronized on the DAO.
 */
package com.ralvodor.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat contacts kept on the device, one database for each chat account. A user is found by
 * member id or chat account; saving replaces the row of the same member (else chat account).
 */
public class ChatUserDao {
    private static final String TABLE = "chat_user";
    /**
     * The order here must match the indexes 0 to 6 that query reads.
     */
    private static final String[] COLUMNS = {"user_id", "imid", "nick", "remark", "head_icon", "phone", "is_contacts"};

    private final SQLiteOpenHelper helper;

    public ChatUserDao(Context context, String account) {
        // account must not be null; for example "a.b@c" gives chat_users_a_b_c.db.
        String name = "chat_users_" + account.replaceAll("[^A-Za-z0-9_]", "_") + ".db";
        // The application context keeps no screen alive; the file is opened on the first
        // get*Database call.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file does not exist yet; the autoincrement _id gives the
                // insertion order that query sorts by.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
                        + " imid TEXT, nick TEXT, remark TEXT, head_icon TEXT, phone TEXT, is_contacts INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public ChatUser findByUserId(String userId) {
        // A null or empty id returns null without touching the database.
        return TextUtils.isEmpty(userId) ? null : first("user_id = ?", userId);
    }

    public ChatUser findByImid(String imid) {
        return TextUtils.isEmpty(imid) ? null : first("imid = ?", imid);
    }

    /** Updates the row of the user's member id (else chat account), or adds one. */
    public synchronized void save(ChatUser user) {
        ContentValues v = new ContentValues();
        v.put("user_id", user.getUserId());
        v.put("imid", user.getHuanxinId());
        v.put("nick", user.getNick());
        v.put("remark", user.getRemarkname());
        v.put("head_icon", user.getHeadIcon());
        v.put("phone", user.getPhoneNum());
        v.put("is_contacts", user.getIsConttacts());
        SQLiteDatabase db = helper.getWritableDatabase();
        int updated = 0;
        // User id wins over imid: a user with an empty id and imid "x" updates the rows where imid
        // is "x". With both empty, a new row is always inserted.
        if (!TextUtils.isEmpty(user.getUserId())) {
            updated = db.update(TABLE, v, "user_id = ?", new String[]{user.getUserId()});
        } else if (!TextUtils.isEmpty(user.getHuanxinId())) {
            updated = db.update(TABLE, v, "imid = ?", new String[]{user.getHuanxinId()});
        }
        // Zero means no row had the key, so the user is added as a new row.
        if (updated == 0) {
            db.insert(TABLE, null, v);
        }
    }

    /** The users with the given relation flag. */
    public List<ChatUser> getContacts(int isContacts) {
        return query("is_contacts = ?", String.valueOf(isContacts));
    }

    /** The users whose name, remark name or phone holds the text. */
    public List<ChatUser> search(String text) {
        // Matches the text anywhere, e.g. "139" matches phone "8613900"; a row counts if any one
        // of the three columns holds it.
        String like = "%" + text + "%";
        return query("nick LIKE ? OR remark LIKE ? OR phone LIKE ?", like, like, like);
    }

    private ChatUser first(String where, String... args) {
        List<ChatUser> users = query(where, args);
        // Only the oldest matching row is returned.
        return users.isEmpty() ? null : users.get(0);
    }

    private synchronized List<ChatUser> query(String where, String... args) {
        List<ChatUser> users = new ArrayList<>();
        // try-with-resources closes the cursor on every path; the database stays open for the next
        // call.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                ChatUser user = new ChatUser();
                user.setUserId(c.getString(0));
                user.setHuanxinId(c.getString(1));
                user.setNick(c.getString(2));
                user.setRemarkname(c.getString(3));
                user.setHeadIcon(c.getString(4));
                user.setPhoneNum(c.getString(5));
                user.setIsConttacts(c.getInt(6));
                users.add(user);
            }
        }
        return users;
    }
}
