package com.ralvodor.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Facts about the device.
 */
public class DeviceUtil {

    /** Total memory in MB, or 0 when the system does not tell. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / 1024 / 1024;
    }
}
