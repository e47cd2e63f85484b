package com.ralvodor.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ralvodor.activity.MyApplication;
import com.ralvodor.parseBean.AfterLoginParseBean;

import java.util.List;

import base.app.util.SharedPrefs;

/**
 * The signed-in user's speaking ban and the keyword list that replies are checked against, as
 * the server last sent them and the app saved them in preferences:
 * "CHAT_GAG_STATUS" ("1" banned), "CHAT_GAG_DAYS" (ban length, "0" for ever),
 * "CHAT_GAG_KEYWORDS" (a JSON array of words) and "CHAT_GAG_KEYWORD_MODE" ("2" blocks a text
 * containing a keyword; other modes only report it).
 */
public class ChatGagManager {

    private static final String KEY_STATUS = "CHAT_GAG_STATUS";
    private static final String KEY_DAYS = "CHAT_GAG_DAYS";
    private static final String KEY_KEYWORDS = "CHAT_GAG_KEYWORDS";
    private static final String KEY_KEYWORD_MODE = "CHAT_GAG_KEYWORD_MODE";

    private static final String KEY_TIP_SHOWN = "CHAT_GAG_TIP_";
    private static final ChatGagManager INSTANCE = new ChatGagManager();

    /** The last sent text that held a keyword ("" after a clean one). */
    private String matchedContent = "";

    public static ChatGagManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the ban and the keyword list that the server gave after the sign-in. */
    public void save(AfterLoginParseBean bean) {
        SharedPrefs.putString(KEY_STATUS, bean.gag_status);
        SharedPrefs.putString(KEY_DAYS, bean.gag_days);
        SharedPrefs.putString(KEY_KEYWORDS, JsonUtil.toJson(bean.gag_keywords));
        SharedPrefs.putString(KEY_KEYWORD_MODE, bean.gag_keyword_mode);
    }

    /** "1" while the user is banned from speaking, otherwise "0". */
    public String getGagStatus() {
        return SharedPrefs.getString(KEY_STATUS, "0");
    }

    public boolean isGagged() {
        return "1".equals(getGagStatus());
    }

    /** Days the ban lasts; "0" means for ever. */
    public String getGagDays() {
        return SharedPrefs.getString(KEY_DAYS, "0");
    }

    public String getKeywordMode() {
        return SharedPrefs.getString(KEY_KEYWORD_MODE, "");
    }

    /** The first keyword that content contains, or "" when it contains none. */
    public String findKeyword(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        List<String> keywords = JsonUtil.fromJson(SharedPrefs.getString(KEY_KEYWORDS, ""),
                new TypeToken<List<String>>() {
                }.getType());
        if (keywords == null) {
            return "";
        }
        for (String keyword : keywords) {
            if (!TextUtils.isEmpty(keyword) && content.contains(keyword)) {
                return keyword;
            }
        }
        return "";
    }

    public String getMatchedContent() {
        return matchedContent;
    }

    public void setMatchedContent(String content) {
        matchedContent = content == null ? "" : content;
    }

    /** Whether the ban notice was put into the chat with the member. */
    public boolean hasShownGagTip(MyApplication app, String targetId) {
        return SharedPrefs.getBoolean(KEY_TIP_SHOWN + targetId, false);
    }

    public void setGagTipShown(MyApplication app, String targetId) {
        SharedPrefs.putBoolean(KEY_TIP_SHOWN + targetId, true);
    }

    /** The chat with the member was cleared: its ban notice goes in again next time. */
    public void clearChatRecord(MyApplication app, String targetId) {
        SharedPrefs.putBoolean(KEY_TIP_SHOWN + targetId, false);
    }

    /** The chat with the member was deleted. */
    public void removeGag(MyApplication app, String targetId) {
        clearChatRecord(app, targetId);
    }
}
