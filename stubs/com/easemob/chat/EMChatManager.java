// Stand-in for the chat SDK's EMChatManager: the conversations and their messages are kept on the
// device (a SQLite database opened by init; in memory only before that). Sending a message stores
// it in the receiver's conversation and tells the listeners; there is no chat server.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** Told of every message stored. */
    public interface EMEventListener {
        void onEvent(EMMessage message);
    }

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMEventListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private SQLiteDatabase db;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Opens the device's chat store and loads what it holds; later calls for the same app do nothing. */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == appContext) {
            return;
        }
        appContext = app;
        conversations.clear();
        db = new SQLiteOpenHelper(app, "easemob_chat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE message (msg_id TEXT PRIMARY KEY, conversation TEXT, time INTEGER,"
                        + " type TEXT, body TEXT, unread INTEGER)");
                d.execSQL("CREATE TABLE blacklist (username TEXT PRIMARY KEY, both_ways INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        try (Cursor c = db.query("message", null, null, null, null, null, "time")) {
            while (c.moveToNext()) {
                EMMessage m = new EMMessage();
                m.msgId = c.getString(c.getColumnIndex("msg_id"));
                m.to = c.getString(c.getColumnIndex("conversation"));
                m.msgTime = c.getLong(c.getColumnIndex("time"));
                m.type = EMMessage.Type.valueOf(c.getString(c.getColumnIndex("type")));
                String body = c.getString(c.getColumnIndex("body"));
                m.body = body == null ? null : new TextMessageBody(body);
                m.unread = c.getInt(c.getColumnIndex("unread")) != 0;
                getConversation(c.getString(c.getColumnIndex("conversation"))).messages.add(m);
            }
        }
    }

    synchronized SQLiteDatabase db() {
        return db;
    }

    /** The conversation with the user, empty when nothing was exchanged yet. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Stores the message in its receiver's conversation and tells the listeners. */
    public void sendMessage(EMMessage message) throws EaseMobException {
        if (message == null || message.to == null) {
            throw new EaseMobException("no receiver");
        }
        if (EMContactManager.getInstance().blocksSending(message.to)) {
            throw new EaseMobException("user is in the black list");
        }
        EMConversation conversation = getConversation(message.to);
        synchronized (this) {
            synchronized (conversation) {
                conversation.messages.add(message);
            }
            if (db != null) {
                ContentValues v = new ContentValues();
                v.put("msg_id", message.msgId);
                v.put("conversation", message.to);
                v.put("time", message.msgTime);
                v.put("type", message.type.name());
                v.put("body", message.body instanceof TextMessageBody ? ((TextMessageBody) message.body).getMessage() : null);
                v.put("unread", message.unread ? 1 : 0);
                db.insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        for (EMEventListener listener : listeners) {
            listener.onEvent(message);
        }
    }

    public void registerEventListener(EMEventListener listener) {
        listeners.add(listener);
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Deletes every message exchanged with the user. */
    public synchronized boolean clearConversation(String username) {
        EMConversation conversation = conversations.remove(username);
        if (db != null) {
            db.delete("message", "conversation = ?", new String[]{String.valueOf(username)});
        }
        return conversation != null;
    }

    /** The unread messages of all conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
