package com.ralvodor.constants;

/**
 * Keys shared by the app and the share library.
 */
public final class Constants {
    /** Intent extra holding the content to share (a HashMap of share params). */
    public static final String SHARED_CONFIG_VALUE = "SHARED_CONFIG_VALUE";
    /** Intent extra holding the share params handed on to the chat screen. */
    public static final String SHARE_PARAMS_KEY = "SHARE_PARAMS";

    private Constants() {
    }
}
