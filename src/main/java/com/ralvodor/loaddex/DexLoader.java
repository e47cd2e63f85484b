package com.ralvodor.loaddex;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import java.util.List;

/**
 * Loads the app's secondary dex files on old Android versions. The loading may run in its own
 * process, whose name ends in ":loaddex"; that process skips the app's set-up.
 */
public class DexLoader {
    public static final String PROCESS_SUFFIX = ":loaddex";
    private static final DexLoader INSTANCE = new DexLoader();
    private volatile boolean loaded;

    public static DexLoader getInstance() {
        return INSTANCE;
    }

    public boolean isLoaderProcess(Context context) {
        String name = processName(context);
        return name != null && name.endsWith(PROCESS_SUFFIX);
    }

    public synchronized void loadDex(Context context) {
        if (loaded) {
            return;
        }
        MultiDex.install(context);
        loaded = true;
    }

    private static String processName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
