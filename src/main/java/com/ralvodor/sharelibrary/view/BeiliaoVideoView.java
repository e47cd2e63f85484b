/*
 * Builds its whole UI in code: a VideoView filling the frame, with a cover, a top bar and a bottom
 * bar of controls stacked above it. Fields shared by the callbacks track the source, the position
 * to seek to, whether the media is prepared, whether a run from the beginning is underway, and
 * whether the user or release stopped it. setDataSource must come before start; start seeks to the
 * saved position, hides the cover and starts a 500 ms ticker that moves the seek bar and times.
 * pause saves the position, completion rewinds to the start and shows the cover again, and release
 * ends playback for good.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * Video player with its own controls: a top bar that the screen fills (such as a back button), a
 * start cover with a play button and the video's size, and a bottom bar with play/pause, the
 * progress, the times and a full-screen toggle. What happens is reported to the
 * {@link VideoViewListener}.
 */
public class BeiliaoVideoView extends FrameLayout {

    public interface VideoViewListener {
        /** Playback started from the beginning. */
        void onPlay();

        void onPlayCompleted();

        void onPlayClicked();

        void onPauseClicked();

        /** The full-screen toggle asks the screen to turn to landscape. */
        void setRequestedLandScape();

        /** The full-screen toggle asks the screen to turn back to portrait. */
        void setRequestedPortrait();

        /** The player now fills the screen; the screen hides what is around it. */
        void onScreenLandScape();

        void onScreenPortrait();

        /** The user moved the progress bar; progress is from 0 to 1. */
        void onProgressChanged(float progress);
    }

    /**
     * Milliseconds between refreshes of the seek bar and time text while a run is underway.
     */
    private static final long TICK = 500L;

    private final VideoView videoView;
    private final LinearLayout topController;
    private final LinearLayout bottomController;
    private final View coverView;
    private final TextView coverSizeText;
    private final TextView playButton;
    private final TextView timeText;
    private final SeekBar seekBar;
    private final TextView fullScreenButton;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private VideoViewListener listener;
    private String dataSource;
    /**
     * Milliseconds at which the next start seeks. Set by pause, by dragging the seek bar and by
     * setResumePosition, and reset to 0 on completion.
     */
    private int resumePosition;
    /**
     * False until the media reports it is prepared, so seek bar drags are ignored while the
     * duration is unknown; a new source clears it.
     */
    private boolean prepared;
    /**
     * True from the first start until completion or a new source. It makes onPlay fire once per
     * run, keeps the ticker alive while playback is still buffering, and lets resume restart
     * playback.
     */
    private boolean started;
    /**
     * Once release sets it, start returns at once; nothing clears it again.
     */
    private boolean released;
    /**
     * Set by the pause button and cleared by start, so resume does not restart a video the user
     * paused.
     */
    private boolean pausedByUser;
    /**
     * Layout height saved when entering full screen and restored when leaving it; 0 counts as
     * nothing saved, and the height is then left as it is.
     */
    private int heightBeforeFullScreen;

    /**
     * Reschedules itself while the video plays or a run is underway, so it keeps going before
     * playback actually begins. pause, completion and release remove it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (videoView.isPlaying() || started) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public BeiliaoVideoView(Context context) {
        this(context, null);
    }

    public BeiliaoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black shows around the video wherever VideoView, which keeps the video's aspect ratio,
        // does not fill the frame.
        setBackgroundColor(0xFF000000);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp in pixels, for example 16 px at density 2.0; the bottom bar uses half of it above
        // and below.
        int padding = (int) (8 * density);

        videoView = new VideoView(context);
        // Children added later draw on top, so the cover and both bars lie over the video.
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout cover = new LinearLayout(context);
        cover.setOrientation(LinearLayout.VERTICAL);
        cover.setGravity(Gravity.CENTER);
        TextView coverPlay = newControlText(context, "\u25B6", 36);
        cover.addView(coverPlay);
        coverSizeText = newControlText(context, "", 12);
        cover.addView(coverSizeText);
        // A tap on the cover takes the same path as the play button: tell the listener, then
        // start.
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClicked();
                }
                start();
            }
        });
        coverView = cover;
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        topController = new LinearLayout(context);
        topController.setOrientation(LinearLayout.HORIZONTAL);
        topController.setGravity(Gravity.CENTER_VERTICAL);
        addView(topController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomController = new LinearLayout(context);
        bottomController.setOrientation(LinearLayout.HORIZONTAL);
        bottomController.setGravity(Gravity.CENTER_VERTICAL);
        bottomController.setBackgroundColor(0x66000000);
        bottomController.setPadding(padding, padding / 2, padding, padding / 2);
        playButton = newControlText(context, "\u25B6", 18);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by isPlaying, so a video that was started but is not yet playing takes
                // the start branch again.
                if (videoView.isPlaying()) {
                    if (listener != null) {
                        listener.onPauseClicked();
                    }
                    // Set before pausing, so a later resume leaves this video paused.
                    pausedByUser = true;
                    pause();
                } else {
                    if (listener != null) {
                        listener.onPlayClicked();
                    }
                    start();
                }
            }
        });
        bottomController.addView(playButton);
        seekBar = new SeekBar(context);
        // The bar runs from 0 to 1000, so one step is a thousandth of the duration: at 120000 ms,
        // progress 250 is 30000 ms.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, so the ticker's own setProgress calls do not seek back
                // into the video.
                if (fromUser && prepared) {
                    // Widened to long because duration times progress can pass the int limit, e.g.
                    // 3600000 × 1000.
                    resumePosition = (int) ((long) videoView.getDuration() * progress / bar.getMax());
                    videoView.seekTo(resumePosition);
                    updateTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    // Reported once, when the drag ends, as a fraction: 250 of 1000 gives 0.25.
                    listener.onProgressChanged((float) bar.getProgress() / bar.getMax());
                }
            }
        });
        // Zero width with weight 1 gives the seek bar all the room left between the play button
        // and the times.
        bottomController.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeText = newControlText(context, "00:00/00:00", 12);
        bottomController.addView(timeText);
        fullScreenButton = newControlText(context, "\u2922", 18);
        fullScreenButton.setPadding(padding, 0, 0, 0);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        bottomController.addView(fullScreenButton);
        addView(bottomController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Shows the now-known duration even before playback starts.
                updateProgress();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ends the run, so the next start plays from 0 and fires onPlay again.
                started = false;
                resumePosition = 0;
                playButton.setText("\u25B6");
                coverView.setVisibility(VISIBLE);
                handler.removeCallbacks(ticker);
                updateProgress();
                if (listener != null) {
                    listener.onPlayCompleted();
                }
            }
        });
    }

    private static TextView newControlText(Context context, String text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setVideoListener(VideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * The top bar over the video, for the screen's own buttons.
     */
    public ViewGroup getTopController() {
        return topController;
    }

    public void setDataSource(String url) {
        this.dataSource = url;
        // resumePosition is not touched, so a position set before or after this call still
        // applies.
        prepared = false;
        started = false;
        // A null url leaves dataSource null, and start then does nothing.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    /**
     * Shows the video's size in bytes on the start cover, so it can be weighed before playing
     * outside Wi-Fi.
     */
    public void setMediaSize(long bytes) {
        if (bytes > 0) {
            // Bytes in megabytes, for example 5242880 gives "5.0M"; Locale.US keeps the decimal
            // point a dot.
            coverSizeText.setText(String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f));
            coverSizeText.setVisibility(VISIBLE);
        } else {
            coverSizeText.setVisibility(GONE);
        }
    }

    public void start() {
        if (dataSource == null || released) {
            return;
        }
        pausedByUser = false;
        // A saved position of 0 or less means playback starts where the player already is, with no
        // seek.
        if (resumePosition > 0) {
            videoView.seekTo(resumePosition);
        }
        videoView.start();
        coverView.setVisibility(GONE);
        playButton.setText("\u275A\u275A");
        // Removing the callback before posting keeps repeated starts from running several tickers
        // at once.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        // onPlay fires only on the first start of a run, not after each pause.
        if (!started) {
            started = true;
            if (listener != null) {
                listener.onPlay();
            }
        }
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Read after pausing, so the next start seeks back to this exact point.
        resumePosition = videoView.getCurrentPosition();
        playButton.setText("\u25B6");
        handler.removeCallbacks(ticker);
    }

    /**
     * Continues a video that was playing before the screen was left.
     */
    public void resume() {
        // Restarts only a run that is underway, was not paused by the user and is not already
        // playing.
        if (started && !pausedByUser && !videoView.isPlaying()) {
            start();
        }
    }

    public void release() {
        released = true;
        handler.removeCallbacks(ticker);
        videoView.stopPlayback();
    }

    /**
     * Where playback is or stopped, in milliseconds.
     */
    public int getResumePostion() {
        // While playing this is the live position; otherwise it is the saved one.
        return videoView.isPlaying() ? videoView.getCurrentPosition() : resumePosition;
    }

    public int getMediaCurrentPostion() {
        return videoView.getCurrentPosition();
    }

    /**
     * Where the next start begins, in milliseconds.
     */
    public void setResumePosition(int position) {
        // Negative values become 0, which start treats as no seek.
        this.resumePosition = Math.max(0, position);
    }

    private void updateProgress() {
        int duration = videoView.getDuration();
        if (duration > 0) {
            // For example, position 30000 of 120000 ms on a 1000-step bar gives 250; before the
            // duration is known the bar is left unchanged.
            seekBar.setProgress((int) ((long) videoView.getCurrentPosition() * seekBar.getMax() / duration));
        }
        updateTime();
    }

    private void updateTime() {
        // An unknown duration, reported as negative, is shown as 00:00.
        int duration = Math.max(0, videoView.getDuration());
        timeText.setText(formatTime(videoView.getCurrentPosition()) + "/" + formatTime(duration));
    }

    private static String formatTime(int millis) {
        // For example, 125400 ms is 125 s, shown as "02:05"; minutes do not roll over into hours,
        // so 3725 s is "62:05".
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void toggleFullScreen() {
        // The current orientation decides which way to toggle, not a stored flag.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && heightBeforeFullScreen != 0) {
                lp.height = heightBeforeFullScreen;
                setLayoutParams(lp);
            }
            if (listener != null) {
                listener.setRequestedPortrait();
                listener.onScreenPortrait();
            }
        } else {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                // The current height is kept so that leaving full screen can restore it.
                heightBeforeFullScreen = lp.height;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(lp);
            }
            if (listener != null) {
                listener.setRequestedLandScape();
                listener.onScreenLandScape();
            }
        }
    }
}
