package com.ralvodor.util;

import android.app.Activity;

/**
 * The app's sharing, handed to the shared library's ShareManager at start so its screens share
 * through the app's share sheet.
 */
public class ShareHelper {

    /** Shows the share sheet for params over activity. */
    public void share(Activity activity, ShareUtil.ShareParams params) {
        ShareUtil.share(activity, params);
    }
}
