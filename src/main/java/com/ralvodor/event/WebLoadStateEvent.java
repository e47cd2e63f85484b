package com.ralvodor.event;

/** Load state of a web page: 1 the page started showing, 0 it failed to load. */
public class WebLoadStateEvent {
    public final int state;

    public WebLoadStateEvent(int state) {
        this.state = state;
    }
}
