package com.ralvodor.tracker.share;

import com.ralvodor.tracker.stat.StatisticsUtils;

/** Share statistics of the community screens; see {@link StatisticsUtils#onShare}. */
public class ShareTracker {

    public static void track(String url, int channel, int shareType) {
        StatisticsUtils.onShare(url, channel, shareType);
    }
}
