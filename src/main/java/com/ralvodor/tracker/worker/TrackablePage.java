package com.ralvodor.tracker.worker;

/**
 * A page whose time on screen is recorded by a worker handed to it.
 */
public interface TrackablePage {

    void setTrackerWorker(ListLoader worker);

    ListLoader getTrackerWorker();

    /** The name the page is recorded under. */
    String getPageName();
}
