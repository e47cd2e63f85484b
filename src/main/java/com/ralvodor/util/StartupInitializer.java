/*
 * start runs at most once: the started flag is set under the class lock before the worker thread
 * launches. A null context returns before the flag is set, so a later call can try again. The
 * worker sweeps the tempCompress folder in the internal cache and in the external cache (when
 * there is one), deleting plain files whose last change is older than MAX_AGE.
 */
package com.ralvodor.util;

import android.content.Context;

import java.io.File;

/**
 * Work left for after the first screen shows: removes temporary files of earlier runs (compressed
 * pictures older than a day) in the background.
 */
public class StartupInitializer {
    /**
     * 24 h in milliseconds, 86,400,000.
     */
    private static final long MAX_AGE = 24L * 60 * 60 * 1000;
    private static boolean started;

    public static synchronized void start() {
        final Context context = AppInitializer.getAppContext();
        if (started || context == null) {
            return;
        }
        started = true;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                clean(new File(context.getCacheDir(), "tempCompress"), now);
                File external = context.getExternalCacheDir();
                if (external != null) {
                    clean(new File(external, "tempCompress"), now);
                }
            }
        }, "startup-cleanup");
        // A daemon thread does not hold back the process from exiting.
        worker.setDaemon(true);
        worker.start();
    }

    private static void clean(File dir, long now) {
        // null when the folder is missing or is not a directory. Subfolders are skipped by isFile,
        // and a failed delete is ignored.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && now - f.lastModified() > MAX_AGE) {
                f.delete();
            }
        }
    }
}
