package com.ralvodor.router.link;

import android.content.Context;

/** Told about links the {@link LinkHandler} did not handle. */
public interface FallbackHandler {
    /** A web link nobody handled. */
    void onUrl(Context context, String url);

    /** An in-app action nobody handled. */
    void onAction(Context context, String action, String url);

    /** A link of no known kind. */
    void onUnsupported(Context context, String url, boolean isManualClick);
}
