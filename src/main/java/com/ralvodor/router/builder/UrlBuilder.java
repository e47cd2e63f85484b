package com.ralvodor.router.builder;

/** Builds an in-app action link, e.g. {@code new UrlBuilder().path("discovery").build()}. */
public class UrlBuilder {
    /** The scheme of the app's action links (see AppLinkRouter). */
    public static final String APP_SCHEME = "exampleapp://";

    private final StringBuilder path = new StringBuilder();

    /** Appends a path segment (the first one is the action). */
    public UrlBuilder path(String segment) {
        if (segment != null && !segment.isEmpty()) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(segment);
        }
        return this;
    }

    public String build() {
        return APP_SCHEME + path;
    }
}
