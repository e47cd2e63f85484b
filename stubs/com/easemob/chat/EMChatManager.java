// Stand-in for the chat SDK's EMChatManager: the conversations and their messages are kept on the
// device (a SQLite database opened by init; in memory only before that). Sending a message stores
// it in the receiver's conversation and tells the listeners; there is no chat server, and
// deliverMessage is what it would do when another user's message arrives.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.exceptions.EaseMobException;

import java.io.File;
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
        if (db != null) {
            db.close();
        }
        db = new SQLiteOpenHelper(app, "easemob_chat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE message (msg_id TEXT PRIMARY KEY, conversation TEXT, time INTEGER,"
                        + " type TEXT, body TEXT, unread INTEGER, sender TEXT, attrs TEXT)");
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
                m.from = c.getString(c.getColumnIndex("sender"));
                m.direct = m.from == null ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE;
                m.to = m.from == null ? c.getString(c.getColumnIndex("conversation")) : null;
                m.msgTime = c.getLong(c.getColumnIndex("time"));
                m.type = EMMessage.Type.valueOf(c.getString(c.getColumnIndex("type")));
                String body = c.getString(c.getColumnIndex("body"));
                if (body != null) {
                    m.body = m.type == EMMessage.Type.IMAGE ? new ImageMessageBody(new File(body)) : new TextMessageBody(body);
                }
                m.unread = c.getInt(c.getColumnIndex("unread")) != 0;
                String attrs = c.getString(c.getColumnIndex("attrs"));
                if (attrs != null) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(attrs);
                        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                            String k = it.next();
                            m.attributes.put(k, json.getString(k));
                        }
                    } catch (org.json.JSONException ignored) {
                    }
                }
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
        // The message is only stored on the device and reported to this app's own listeners. No
        // one else receives it, and no delivery or read acknowledgement ever follows, unlike the
        // SDK, which sends the message to its chat server.
        store(message);
    }

    /** What the chat server does when a message from user message.getFrom() arrives: stores it, tells the listeners. */
    public void deliverMessage(EMMessage message) {
        if (message != null && message.from != null && !EMContactManager.getInstance().isBlocked(message.from)) {
            store(message);
        }
    }

    private void store(EMMessage message) {
        EMConversation conversation = getConversation(message.peer());
        synchronized (this) {
            synchronized (conversation) {
                conversation.messages.add(message);
            }
            if (db != null) {
                ContentValues v = new ContentValues();
                v.put("msg_id", message.msgId);
                v.put("conversation", message.peer());
                v.put("time", message.msgTime);
                v.put("type", message.type.name());
                v.put("body", message.body instanceof TextMessageBody ? ((TextMessageBody) message.body).getMessage()
                        : message.body instanceof ImageMessageBody ? ((ImageMessageBody) message.body).getLocalUrl() : null);
                v.put("unread", message.unread ? 1 : 0);
                v.put("sender", message.direct == EMMessage.Direct.RECEIVE ? message.from : null);
                v.put("attrs", message.attributes.isEmpty() ? null : new org.json.JSONObject(message.attributes).toString());
                db.insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        for (EMEventListener listener : listeners) {
            listener.onEvent(message);
        }
    }

    /** The message with the id, in any conversation; null when there is none. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            for (EMMessage m : conversation.getAllMessages()) {
                if (m.msgId.equals(msgId)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The conversations that hold messages, by user. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> all = new HashMap<>();
        for (Map.Entry<String, EMConversation> e : conversations.entrySet()) {
            if (e.getValue().getLastMessage() != null) {
                all.put(e.getKey(), e.getValue());
            }
        }
        return all;
    }

    synchronized void markRead(String username) {
        if (db != null) {
            ContentValues v = new ContentValues();
            v.put("unread", 0);
            db.update("message", v, "conversation = ?", new String[]{username});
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
