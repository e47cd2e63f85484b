package com.ralvodor.tracker.stat;

/** Share statistics of the story screens; see {@link StatisticsUtils#onShare}. */
public class StatTracker {

    public static void track(String name, int channel, int shareType) {
        StatisticsUtils.onShare(name, channel, shareType);
    }
}
