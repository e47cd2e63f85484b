package com.ralvodor.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view for the splash video: plays a url on a loop, and fills its own size
 * whatever the video's aspect.
 */
public class BLVideoView extends VideoView {

    public BLVideoView(Context context) {
        super(context);
    }

    public BLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts playing the video at the url (or local path) from the beginning, repeating it.
     */
    public void play(String url) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        setVideoURI(Uri.parse(url));
        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The video is stretched to the view's size, as the splash covers the whole screen.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
