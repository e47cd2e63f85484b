package com.ralvodor.util;

import android.content.Context;
import android.view.View;

import com.ralvodor.R;

import base.app.util.SharedPrefs;

/**
 * Unsent posts kept per signed-in member and per kind ("image" or "video"), and the dialogs that
 * offer to keep or reopen them.
 */
public class DraftUtil {

    private static String key(String draftType) {
        return "DRAFT_" + SharedPrefs.getString("openid", "") + "_" + draftType;
    }

    /** Stores the draft's JSON; an empty text removes the draft. */
    public static void saveDraft(String draftType, String json) {
        SharedPrefs.putString(key(draftType), json == null ? "" : json);
    }

    /** The stored draft's JSON, or "" when there is none. */
    public static String getDraft(String draftType) {
        return SharedPrefs.getString(key(draftType), "");
    }

    /** Asks whether to keep the unsent post, when leaving the editor. */
    public static void showSaveDraftDialog(Context context, View.OnClickListener discardListener,
            View.OnClickListener saveListener) {
        DialogUtil.showChoiceDialog(context, context.getString(R.string.draft_save_tip),
                R.string.draft_discard, R.string.draft_save, discardListener, saveListener);
    }

    /** Offers to start with new material or to go on editing the stored draft. */
    public static void showDraftDialog(Context context, View.OnClickListener chooseNewListener,
            View.OnClickListener editListener) {
        DialogUtil.showChoiceDialog(context, context.getString(R.string.draft_found_tip),
                R.string.draft_choose_new, R.string.draft_edit, chooseNewListener, editListener);
    }
}
