package com.ralvodor.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.router.link.FallbackHandler;
import com.ralvodor.router.link.LinkHandler;
import com.ralvodor.router.link.SchemeMatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Routes the app's links: in-app action links ("app scheme" + action + "?" + parameters), links to
 * the app's web pages (their scheme is swapped for https), and plain http(s) links (PDF documents
 * apart). Subclasses say which schemes are theirs and what each link opens.
 */
public abstract class BaseLinkRouter {
    private SchemeMatcher schemeMatcher;
    private LinkHandler linkHandler;
    private FallbackHandler fallbackHandler;

    protected abstract SchemeMatcher createSchemeMatcher();

    protected abstract LinkHandler createLinkHandler();

    protected abstract FallbackHandler createFallbackHandler();

    private synchronized SchemeMatcher matcher() {
        if (schemeMatcher == null) {
            schemeMatcher = createSchemeMatcher();
        }
        return schemeMatcher;
    }

    private synchronized LinkHandler handler() {
        if (linkHandler == null) {
            linkHandler = createLinkHandler();
        }
        return linkHandler;
    }

    private synchronized FallbackHandler fallback() {
        if (fallbackHandler == null) {
            fallbackHandler = createFallbackHandler();
        }
        return fallbackHandler;
    }

    /** Whether the link is an in-app action link. */
    public boolean isRouterUrl(String url) {
        return !TextUtils.isEmpty(url) && matcher().matchAppScheme(url.trim()) != null;
    }

    /** Whether the router knows the kind of link (action, app web page or http(s)). */
    public boolean canHandle(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String u = url.trim();
        return matcher().matchAppScheme(u) != null || matcher().matchWebScheme(u) != null || isHttp(u);
    }

    /** Opens the link, as a tap on it does. */
    public boolean open(Context context, String url) {
        return route(context, url, new Intent(), true, null);
    }

    /** Opens the link; source says where it was tapped (passed to web pages). */
    public boolean open(Context context, String url, String source) {
        return route(context, url, new Intent(), true, source);
    }

    /**
     * The intent the link leads to. With isManualClick it is also started; without, it is only
     * filled in (a new Intent when the link leads nowhere).
     */
    public Intent resolve(Context context, String url, boolean isManualClick, String source) {
        Intent intent = new Intent();
        route(context, url, intent, isManualClick, source);
        return intent;
    }

    /** Routes the link into upIntent. Returns whether some handler took it. */
    public boolean route(Context context, String url, Intent upIntent, boolean isManualClick, String source) {
        if (context == null) {
            return false;
        }
        if (upIntent == null) {
            upIntent = new Intent();
        }
        String u = url == null ? "" : url.trim();
        if (u.isEmpty()) {
            fallback().onUnsupported(context, u, isManualClick);
            return false;
        }
        String appPrefix = matcher().matchAppScheme(u);
        if (appPrefix != null) {
            String rest = u.substring(appPrefix.length());
            int q = rest.indexOf('?');
            String action = q >= 0 ? rest.substring(0, q) : rest;
            while (action.endsWith("/")) {
                action = action.substring(0, action.length() - 1);
            }
            HashMap<String, String> params = parseQuery(q >= 0 ? rest.substring(q + 1) : "");
            boolean handled = handler().handleAction(context, action, upIntent, params, isManualClick, u);
            if (!handled) {
                fallback().onAction(context, action, u);
            }
            return handled;
        }
        String webPrefix = matcher().matchWebScheme(u);
        if (webPrefix != null) {
            u = "https" + u.substring(u.indexOf("://"));
        }
        if (isHttp(u)) {
            HashMap<String, String> params = parseQuery(Uri.parse(u).getEncodedQuery());
            String title = decode(params.get("title"));
            String hideBar = params.containsKey("hideBar") ? params.get("hideBar") : params.get("hidebar");
            boolean isHideBar = "1".equals(hideBar) || "true".equalsIgnoreCase(hideBar);
            String path = Uri.parse(u).getPath();
            boolean handled;
            if (path != null && path.toLowerCase().endsWith(".pdf")) {
                handled = handler().handlePdfUrl(context, upIntent, u, title, isManualClick, source);
            } else {
                handled = handler().handleWebUrl(context, upIntent, u, isHideBar, title, isManualClick, source);
            }
            if (!handled) {
                fallback().onUrl(context, u);
            }
            return handled;
        }
        fallback().onUnsupported(context, u, isManualClick);
        return false;
    }

    private static boolean isHttp(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The query's parameters, values as written in the link (not decoded). */
    private static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
        return params;
    }

    private static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
