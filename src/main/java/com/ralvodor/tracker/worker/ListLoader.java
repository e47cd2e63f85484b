package com.ralvodor.tracker.worker;

import android.os.Bundle;

import com.ralvodor.sharelibrary.helper.EventTracker;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Records how long pages are on screen: a page starts when it resumes and ends when it pauses,
 * stops or is destroyed, whichever comes first. The other lifecycle steps record nothing.
 */
public class ListLoader {

    private final Set<TrackablePage> started = Collections.newSetFromMap(new IdentityHashMap<TrackablePage, Boolean>());

    public void onCreateView(TrackablePage page, Bundle savedInstanceState) {
        // not on screen yet
    }

    public void onStart(TrackablePage page) {
        // visible, but it counts from onResume
    }

    public void onResume(TrackablePage page) {
        synchronized (started) {
            if (!started.add(page)) {
                return;
            }
        }
        EventTracker.onPageStart(page.getPageName());
    }

    public void onPause(TrackablePage page) {
        end(page);
    }

    public void onStop(TrackablePage page) {
        end(page);
    }

    public void onDestroy(TrackablePage page) {
        end(page);
    }

    public void onSaveInstanceState(TrackablePage page, Bundle outState) {
        // nothing of the record outlives the page
    }

    private void end(TrackablePage page) {
        synchronized (started) {
            if (!started.remove(page)) {
                return;
            }
        }
        EventTracker.onPageEnd(page.getPageName());
    }
}
