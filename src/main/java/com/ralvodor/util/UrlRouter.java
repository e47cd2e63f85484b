package com.ralvodor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralvodor.router.BaseLinkRouter;
import com.ralvodor.router.builder.UrlBuilder;

/**
 * The app-wide entry to link routing. The router set at start (AppLinkRouter) decides what a
 * link opens; this class hands every call on to it.
 */
public class UrlRouter {

    private static BaseLinkRouter router;

    public static synchronized void setRouter(BaseLinkRouter linkRouter) {
        router = linkRouter;
    }

    private static synchronized BaseLinkRouter getRouter() {
        if (router == null) {
            router = new AppLinkRouter();
        }
        return router;
    }

    /** Opens the link as a tap on it does. Returns whether anything could open it. */
    public static boolean open(Context context, String url) {
        return getRouter().open(context, url);
    }

    /** Opens the link; source names where it was tapped, for the pages that report it. */
    public static boolean open(Context context, String url, String source) {
        return getRouter().open(context, url, source);
    }

    /**
     * The intent the link leads to, started as well when isManualClick. Never null: a link that
     * leads nowhere gives an intent without a target.
     */
    public static Intent buildIntent(Context context, String url, boolean isManualClick, String source) {
        return getRouter().resolve(context, url, isManualClick, source);
    }

    /** Whether url is one of the app's own action links. */
    public static boolean isRouterUrl(String url) {
        return getRouter().isRouterUrl(url);
    }

    /** Whether the router knows what to do with url (an action link, an app page or a web page). */
    public static boolean canHandle(String url) {
        return getRouter().canHandle(url);
    }

    /**
     * The action link of shared content: type 1 a class timeline post, 2 an older community post,
     * 3 a community post and 4 the community post of a reply; ids[0] is the id.
     */
    public static String buildUrl(int type, String[] ids) {
        String action;
        switch (type) {
            case 2:
                action = "social";
                break;
            case 3:
            case 4:
                action = "community";
                break;
            default:
                action = "timeline";
                break;
        }
        String id = ids != null && ids.length > 0 && ids[0] != null ? ids[0] : "";
        return new UrlBuilder().path(action).build() + "?id=" + Uri.encode(id);
    }
}
