package com.ralvodor.sharelibrary.manager;

import com.ralvodor.util.ShareHelper;

/** Holds the app's share helper, which the shared screens use to share. */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();
    private volatile ShareHelper shareHelper;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void setShareHelper(ShareHelper shareHelper) {
        this.shareHelper = shareHelper;
    }

    /** The helper set at start, or null before. */
    public ShareHelper getShareHelper() {
        return shareHelper;
    }
}
