package com.ralvodor.notification;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshEvent;

/**
 * Which story is playing (the story screens tell it), so the story lists can mark it. A change
 * posts RefreshEvent, and the lists redraw their rows.
 */
public class PlaybackManager {

    private static final PlaybackManager INSTANCE = new PlaybackManager();

    private long playingStoryId = -1;
    private boolean playing;

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    /** The story now playing or paused, or -1. */
    public long getPlayingStoryId() {
        return playingStoryId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(long storyId, boolean playing) {
        this.playingStoryId = storyId;
        this.playing = playing;
        EventBus.post(new RefreshEvent());
    }
}
