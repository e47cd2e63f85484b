package com.ralvodor.tracker.common;

/** Settings of the statistics: the distribution channel the app was built for. */
public class TrackerConfig {
    public static volatile String channel = "";

    /** The partner name reported with shared links, derived from the channel. */
    public static String getSaasName() {
        String c = channel == null ? "" : channel;
        switch (c) {
            case "hongying":
                return "hongying";
            case "aile":
                return "aile";
            case "yojo":
                return "youjiu";
            case "beiying":
                return "babylab";
            default:
                return "kidlink";
        }
    }
}
