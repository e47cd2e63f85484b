package com.ralvodor.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ralvodor.bean.ChatdetailPublish;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tells screens about posts that {@link PublishService} published in the background. A listener
 * stays registered while its screen is open.
 */
public class PublishObserver {

    public interface OnPublishListener {
        /** Called on the main thread with the posts just published. */
        void onPublish(List<ChatdetailPublish> results);
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Registers the listener for as long as the activity is not finished. */
    public static synchronized void register(Activity activity, OnPublishListener listener) {
        if (listener == null) {
            return;
        }
        prune();
        ENTRIES.add(new Entry(activity, listener));
    }

    public static synchronized void unregister(OnPublishListener listener) {
        for (int i = ENTRIES.size() - 1; i >= 0; i--) {
            if (ENTRIES.get(i).listener == listener) {
                ENTRIES.remove(i);
            }
        }
    }

    /** Hands the published posts to every live listener, on the main thread. */
    public static void notifyPublished(final List<ChatdetailPublish> results) {
        final List<ChatdetailPublish> copy = Collections.unmodifiableList(new ArrayList<>(results));
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<OnPublishListener> targets = new ArrayList<>();
                synchronized (PublishObserver.class) {
                    prune();
                    for (Entry e : ENTRIES) {
                        targets.add(e.listener);
                    }
                }
                for (OnPublishListener l : targets) {
                    l.onPublish(copy);
                }
            }
        });
    }

    private static void prune() {
        for (int i = ENTRIES.size() - 1; i >= 0; i--) {
            Activity a = ENTRIES.get(i).activity.get();
            if (a == null || a.isFinishing()) {
                ENTRIES.remove(i);
            }
        }
    }

    private static final class Entry {
        final WeakReference<Activity> activity;
        final OnPublishListener listener;

        Entry(Activity activity, OnPublishListener listener) {
            this.activity = new WeakReference<>(activity);
            this.listener = listener;
        }
    }
}
