// Stand-in for the chat SDK's EMContactManager: the black list, kept on the device in the chat
// store of EMChatManager (in memory only before its init). There is no chat server.
package com.easemob.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    /** Blocked user -> whether the block goes both ways. */
    private final Map<String, Boolean> blackList = new HashMap<>();
    private SQLiteDatabase loadedFrom;

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /** Blocks the user's messages; with both, the user does not get ours either. */
    public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
        if (TextUtils.isEmpty(username)) {
            throw new EaseMobException("no user");
        }
        blackList().put(username, both);
        SQLiteDatabase db = EMChatManager.getInstance().db();
        if (db != null) {
            ContentValues v = new ContentValues();
            v.put("username", username);
            v.put("both_ways", both ? 1 : 0);
            db.insertWithOnConflict("blacklist", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
        if (TextUtils.isEmpty(username)) {
            throw new EaseMobException("no user");
        }
        blackList().remove(username);
        SQLiteDatabase db = EMChatManager.getInstance().db();
        if (db != null) {
            db.delete("blacklist", "username = ?", new String[]{username});
        }
    }

    /** Whether our messages to the user are blocked (a both-ways block). */
    synchronized boolean blocksSending(String username) {
        return Boolean.TRUE.equals(blackList().get(username));
    }

    /** Whether the user's messages are blocked (any block). */
    synchronized boolean isBlocked(String username) {
        return blackList().containsKey(username);
    }

    /** The list, read from the device's store the first time that store is open. */
    private Map<String, Boolean> blackList() {
        SQLiteDatabase db = EMChatManager.getInstance().db();
        if (db != null && db != loadedFrom) {
            blackList.clear();
            try (Cursor c = db.query("blacklist", new String[]{"username", "both_ways"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    blackList.put(c.getString(0), c.getInt(1) != 0);
                }
            }
            loadedFrom = db;
        }
        return blackList;
    }
}
