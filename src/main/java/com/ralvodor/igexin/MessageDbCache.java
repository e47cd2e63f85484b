/*
 * Keeps class and community push messages in one SQLite table opened through Helper. Each row
 * holds openid, kind, isread and status as columns, plus the whole bean as Gson JSON; queries
 * rebuild the bean from that JSON and then take id, isread and status from the columns.
 * Public-account messages and button answers are stored in the same database file through DbUtils,
 * and are filtered and sorted in memory. syncMessages runs parsePush, fills in the openid, saves
 * the row and posts ChatNewMessageEvent. Every method that calls db(null) needs init to have run
 * first, and the synchronized methods take turns using the shared helper.
 */
package com.ralvodor.igexin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The class and community messages that came by push, kept on the device per user. A message is
 * unread while its isRead is 1. The public-account messages and the answers given to a public
 * account's buttons are kept in the same database through DbUtils (getDbUtils).
 */
public class MessageDbCache {
    private static final String TAG = "MessageDbCache";
    public static final String TYPE_CLASS = "class";
    public static final String TYPE_COMMUNITY = "community";
    /**
     * Number of rows per page for the paged class and community queries.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Helper and DbUtils.create both use this name, so both work on one database file.
     */
    static final String DB_NAME = "push_messages.db";
    private static final String TABLE = "messages";
    private static final MessageDbCache INSTANCE = new MessageDbCache();

    private final Gson gson = new Gson();
    /**
     * Volatile because getDbUtils reads appContext without holding the lock.
     */
    private volatile Helper helper;
    private volatile Context appContext;

    public static MessageDbCache getInstance() {
        return INSTANCE;
    }

    /** Opens the store of the app; a call for another app (a new test) opens that app's. */
    public synchronized void init(Context context) {
        // A null context changes nothing, and the same application context keeps the open helper.
        // Only a missing helper or a different application context builds a new one.
        if (context != null && (helper == null || appContext != context.getApplicationContext())) {
            if (helper != null) {
                // The old helper is closed before it is replaced, so its connection is not left
                // open.
                helper.close();
            }
            appContext = context.getApplicationContext();
            helper = new Helper(appContext);
        }
    }

    /** The store's database as DbUtils, where the push handler saves public-account messages. */
    DbUtils getDbUtils(Context context) {
        // The context comes from the argument, then from the stored application context, then from
        // ConfigUtil. The database is then created on appContext.
        init(context != null ? context : appContext != null ? appContext : com.ralvodor.util.ConfigUtil.getAppContext());
        return DbUtils.create(appContext, DB_NAME);
    }

    /** The user's public-account messages, newest first. */
    public List<PublicMessageBean> getPublicMessages(String openId) {
        List<PublicMessageBean> mine = new ArrayList<>();
        // Reads every public message and keeps this user's in memory. TextUtils.equals counts two
        // nulls as equal.
        for (PublicMessageBean m : publicMessages()) {
            if (TextUtils.equals(openId, m.openId)) {
                mine.add(m);
            }
        }
        Collections.sort(mine, new Comparator<PublicMessageBean>() {
            @Override
            public int compare(PublicMessageBean a, PublicMessageBean b) {
                // Larger createdatetime comes first, and a tie goes to the larger id. For example
                // (t=5,id=2), (t=5,id=7), (t=9,id=1) sort as id 1, id 7, id 2.
                return b.createdatetime != a.createdatetime ? Integer.compare(b.createdatetime, a.createdatetime) : Integer.compare(b.id, a.id);
            }
        });
        return mine;
    }

    public int countUnreadPublicMessagesByCid(String openId, String cid) {
        int count = 0;
        for (PublicMessageBean m : getPublicMessages(openId)) {
            // isRead 1 means unread, the same as for class and community messages.
            count += TextUtils.equals(cid, m.cid) && m.isRead == 1 ? 1 : 0;
        }
        return count;
    }

    /** Marks the user's messages of the public account read. */
    public void markPublicMessagesRead(String openId, String cid) {
        try {
            for (PublicMessageBean m : getPublicMessages(openId)) {
                // Each matching message is set to 0 and only its isRead column is written. A
                // DbException ends the loop, so messages after it stay unread.
                if (TextUtils.equals(cid, m.cid) && m.isRead == 1) {
                    m.isRead = 0;
                    getDbUtils(null).update(m, "isRead");
                }
            }
        } catch (DbException e) {
            Log.w(TAG, "cannot mark public messages read", e);
        }
    }

    /** Deletes the messages of the public account, off the calling thread. */
    public void deletePublicMessageAsync(final int cid) {
        // The scan and deletes run on a new thread named public-delete. cid is compared as its
        // decimal text against each message's cid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (PublicMessageBean m : publicMessages()) {
                        if (String.valueOf(cid).equals(m.cid)) {
                            getDbUtils(null).delete(m);
                        }
                    }
                } catch (DbException e) {
                    Log.w(TAG, "cannot delete public messages", e);
                }
            }
        }, "public-delete").start();
    }

    /** Keeps a notice as its public account's newest message, its title as the text. */
    public void saveNotification(String openId, PublicMsgBean.NtBean nt, PublicMessageBean message) {
        message.openId = openId;
        // The stored text is the notice title, or its content when the title is empty.
        message.text = TextUtils.isEmpty(nt.title) ? nt.content : nt.title;
        try {
            getDbUtils(null).save(message);
        } catch (DbException e) {
            Log.w(TAG, "cannot save notice", e);
        }
    }

    /** The answers given to public accounts' buttons. */
    public List<MpQrBtnBean> getMpQrButtons() {
        try {
            // A read failure is logged and gives an empty list instead of throwing.
            return getDbUtils(null).findAll(MpQrBtnBean.class);
        } catch (DbException e) {
            Log.w(TAG, "cannot read answers", e);
            return new ArrayList<>();
        }
    }

    public void saveMpQrButton(MpQrBtnBean answer) {
        try {
            getDbUtils(null).save(answer);
        } catch (DbException e) {
            Log.w(TAG, "cannot save answer", e);
        }
    }

    private List<PublicMessageBean> publicMessages() {
        try {
            return getDbUtils(null).findAll(PublicMessageBean.class);
        } catch (DbException e) {
            Log.w(TAG, "cannot read public messages", e);
            return new ArrayList<>();
        }
    }

    private SQLiteDatabase db(Context context) {
        // When init has not run, a given context opens the store. A null context cannot, so
        // callers that pass null throw here.
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("MessageDbCache.init has not been called");
            }
            init(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Stores the class or community message of a push payload for the signed-in user and tells
     * the message lists. Other payloads are ignored.
     */
    public void syncMessages(Context context, String payload) {
        // parsePush returns null for bad JSON and for anything that is not a class or community
        // message.
        ClassAndCommunityMessageBean message = parsePush(payload);
        if (message == null) {
            return;
        }
        if (TextUtils.isEmpty(message.openId)) {
            // With no openid in the payload, the stored signed-in openid is used. If that is also
            // empty, the message is dropped.
            message.openId = base.app.util.SharedPrefs.getString("openid", "");
        }
        if (TextUtils.isEmpty(message.openId)) {
            return;
        }
        save(context, message);
        // The event is posted only after the row is inserted, so listeners that query find the new
        // message.
        EventBus.post(new ChatNewMessageEvent());
    }

    /** Adds a message; returns its local id. */
    public synchronized long save(Context context, ClassAndCommunityMessageBean message) {
        ContentValues values = new ContentValues();
        // These columns copy bean fields so that queries and updates can filter and change them
        // without parsing the JSON.
        values.put("openid", message.openId);
        values.put("kind", message.type);
        values.put("isread", message.isRead);
        values.put("status", message.status);
        values.put("json", gson.toJson(message));
        long id = db(context).insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the bean's id at
        // -1.
        message.id = (int) id;
        return id;
    }

    public List<ClassAndCommunityMessageBean> queryClassMessages(String openId, int page) {
        return query(openId, TYPE_CLASS, page);
    }

    public List<ClassAndCommunityMessageBean> queryCommunityMessages(String openId, int page) {
        return query(openId, TYPE_COMMUNITY, page);
    }

    /** Sets the read mark (and the opened status, when given) of all the user's class messages. */
    public void updateClassMessages(ClassAndCommunityMessageBean values, String openId) {
        update(values, openId, TYPE_CLASS);
    }

    public void updateCommunityMessages(ClassAndCommunityMessageBean values, String openId) {
        update(values, openId, TYPE_COMMUNITY);
    }

    public synchronized void deleteMessage(int id) {
        db(null).delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
    }

    public ClassAndCommunityMessageBean getLatestClassMessage(String openId) {
        List<ClassAndCommunityMessageBean> list = query(openId, TYPE_CLASS, 1, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public ClassAndCommunityMessageBean getLatestCommunityMessage(String openId) {
        List<ClassAndCommunityMessageBean> list = query(openId, TYPE_COMMUNITY, 1, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public int countUnreadClassMessages(String openId) {
        return countUnread(openId, TYPE_CLASS);
    }

    public int countUnreadCommunityMessages(String openId) {
        return countUnread(openId, TYPE_COMMUNITY);
    }

    private List<ClassAndCommunityMessageBean> query(String openId, String kind, int page) {
        return query(openId, kind, page, PAGE_SIZE);
    }

    private synchronized List<ClassAndCommunityMessageBean> query(String openId, String kind, int page, int pageSize) {
        List<ClassAndCommunityMessageBean> result = new ArrayList<>();
        // Page 1 starts at offset 0, and page 3 with 20 rows starts at 40. A page of 0 or below is
        // read as page 1.
        int offset = Math.max(0, page - 1) * pageSize;
        // Rows come in descending _id order, so the newest come first. The limit is written as
        // "offset,count".
        Cursor c = db(null).query(TABLE, new String[] { "_id", "isread", "status", "json" },
                "openid = ? AND kind = ?", new String[] { nonNull(openId), kind },
                null, null, "_id DESC", offset + "," + pageSize);
        try {
            while (c.moveToNext()) {
                ClassAndCommunityMessageBean bean = gson.fromJson(c.getString(3), ClassAndCommunityMessageBean.class);
                // Rows whose JSON gives no bean are skipped rather than added as null.
                if (bean == null) {
                    continue;
                }
                // The columns override the JSON copies because update changes only the columns and
                // never rewrites the json text.
                bean.id = c.getInt(0);
                bean.isRead = c.getInt(1);
                bean.status = c.getString(2);
                result.add(bean);
            }
        } finally {
            c.close();
        }
        return result;
    }

    private synchronized void update(ClassAndCommunityMessageBean values, String openId, String kind) {
        if (values == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // isread is always written from values, while status is written only when values carries
        // one.
        cv.put("isread", values.isRead);
        if (values.status != null) {
            cv.put("status", values.status);
        }
        // The change applies to every row of this user and kind, not to a single message.
        db(null).update(TABLE, cv, "openid = ? AND kind = ?", new String[] { nonNull(openId), kind });
    }

    private synchronized int countUnread(String openId, String kind) {
        Cursor c = db(null).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE openid = ? AND kind = ? AND isread = 1",
                new String[] { nonNull(openId), kind });
        try {
            // COUNT(*) gives exactly one row; the 0 covers a cursor with none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static String nonNull(String s) {
        // Selection arguments must not be null, so a null openid is matched as the empty string.
        return s == null ? "" : s;
    }

    /** Reads a push payload ({"aps":{"alert"}, "customMsg":{"type","url","data":{...}}}). */
    static ClassAndCommunityMessageBean parsePush(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            JSONObject custom = json.optJSONObject("customMsg");
            if (custom == null) {
                return null;
            }
            String type = custom.optString("type", "");
            if (!TYPE_CLASS.equals(type) && !TYPE_COMMUNITY.equals(type)) {
                return null;
            }
            ClassAndCommunityMessageBean m = new ClassAndCommunityMessageBean();
            // A message that arrives by push starts unread.
            m.isRead = 1;
            m.type = type;
            // optString with a null fallback leaves a field null when its key is absent.
            m.url = custom.optString("url", null);
            JSONObject data = custom.optJSONObject("data");
            if (data != null) {
                m.dataType = data.optInt("type");
                m.quoteid = data.optString("quoteid", null);
                m.postid = data.optString("postid", null);
                m.createdatetime = data.optLong("createdatetime");
                JSONObject d = data.optJSONObject("data");
                if (d != null) {
                    m.timelineid = d.optString("timelineid", null);
                    m.content = d.optString("content", null);
                    m.photo = d.optString("photo", null);
                    m.nick = d.optString("nick", null);
                    m.floor = d.optString("floor", null);
                    m.classname = d.optString("classname", null);
                    m.memberid = d.optString("memberid", null);
                    m.mobile = d.optString("mobile", null);
                    m.roleid = d.optString("roleid", null);
                    m.style = d.optString("style", null);
                    m.replyid = d.optString("replyid", null);
                    m.quotecontent = d.optString("quotecontent", null);
                    m.classid = d.optString("classid", null);
                    // The inner data's quoteid is stored as replyquoteid, apart from the outer
                    // quoteid read above.
                    m.replyquoteid = d.optString("quoteid", null);
                    m.plateid = d.optString("plateid", null);
                    m.platename = d.optString("platename", null);
                    m.channelname = d.optString("channelname", null);
                }
            }
            // When the data has no content, the push alert text becomes the message content.
            if (TextUtils.isEmpty(m.content)) {
                JSONObject aps = json.optJSONObject("aps");
                if (aps != null) {
                    m.content = aps.optString("alert", null);
                }
            }
            return m;
        } catch (JSONException e) {
            Log.w(TAG, "bad push payload", e);
            return null;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // The schema is version 1 and onUpgrade does nothing, so changing this number keeps
            // the existing table as it is.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, openid TEXT, kind TEXT,"
                    + " isread INTEGER, status TEXT, json TEXT)");
            // The index covers openid and kind, the pair that every query, update and count
            // filters on.
            db.execSQL("CREATE INDEX idx_messages_user ON " + TABLE + " (openid, kind)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
