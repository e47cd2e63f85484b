package com.ralvodor.router.link;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Opens what a link points to. upIntent is the intent to fill in; it is started only when
 * isManualClick is true (otherwise the caller only wants the intent). Each method returns whether
 * it handled the link.
 */
public interface LinkHandler {
    /** An in-app action link: the action name and its query parameters (not decoded). */
    boolean handleAction(Context context, String action, Intent upIntent, HashMap<String, String> params,
                         boolean isManualClick, String url);

    /** A web page; isHideBar and title come from the link's "hideBar" and "title" parameters. */
    boolean handleWebUrl(Context context, Intent upIntent, String url, boolean isHideBar, String title,
                         boolean isManualClick, String source);

    /** A PDF document. */
    boolean handlePdfUrl(Context context, Intent upIntent, String url, String title, boolean isManualClick,
                         String source);
}
