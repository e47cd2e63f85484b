package com.ralvodor.tracker.traffic;

import android.content.Context;
import android.net.TrafficStats;

/** Network traffic of this app. */
public class TrafficTracker {

    /** Bytes this app has received and sent since the device started; 0 when unknown. */
    public static long getTotalBytes(Context context) {
        int uid = context != null ? context.getApplicationInfo().uid : android.os.Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return Math.max(0, rx) + Math.max(0, tx);
    }
}
