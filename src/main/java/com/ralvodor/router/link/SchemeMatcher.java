package com.ralvodor.router.link;

/** Recognises the app's own link schemes. */
public interface SchemeMatcher {
    /** The prefix of an in-app action link ("app://") that starts the given link, or null. */
    String matchAppScheme(String url);

    /** The prefix of a link to one of the app's web pages that starts the given link, or null. */
    String matchWebScheme(String url);
}
