/*
 * Plays one video in a VideoView. findViewById reads the intent and picks the source: the post's
 * video_url when "isOnLine" is set and the bean has one, else "pathVideo", else "path". processBiz
 * checks that source, sets up the player with its error and completion handling and, unless
 * "autostart" is false, starts it. onAction shares the remote source with the post's text and
 * thumbnail.
 */
package com.ralvodor.videoplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.util.ShareUtil;

import java.io.File;

/**
 * Plays one video: the local file "pathVideo" (or "path"), or, with "isOnLine", the address of
 * the post in "bean" (else "pathVideo" as an address). "autostart" starts it at once; "canshare"
 * offers sharing an online video.
 */
public class BabyVideoPlayActivity extends SimpleTitleActivity {

    private VideoView videoView;
    private TextView tipView;
    private String source;
    private ClassChatDetailBean bean;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_video_play);
    }

    @Override
    protected void findViewById() {
        setupTitle("");
        videoView = (VideoView) findViewById(R.id.videoView);
        tipView = (TextView) findViewById(R.id.text_tip);
        Object extra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("bean");
        // A missing or wrongly typed "bean" extra leaves bean null; sharing then falls back to
        // empty text and no thumbnail.
        bean = extra instanceof ClassChatDetailBean ? (ClassChatDetailBean) extra : null;
        boolean online = getIntent().getBooleanExtra("isOnLine", false);
        if (online && bean != null && !TextUtils.isEmpty(bean.video_url)) {
            source = bean.video_url;
        } else {
            source = getIntent().getStringExtra("pathVideo");
            if (TextUtils.isEmpty(source)) {
                source = getIntent().getStringExtra("path");
            }
        }
        // The share action appears only for an online, shareable video whose chosen source is an
        // http or https address.
        if (online && getIntent().getBooleanExtra("canshare", false) && isRemote(source)) {
            setAction(getString(R.string.share));
        }
    }

    @Override
    protected void processBiz() {
        // Needs findViewById to have set source and videoView. A local path whose file is missing
        // gets the tip instead of a player; remote addresses are not checked here.
        if (TextUtils.isEmpty(source) || (!isRemote(source) && !new File(source).exists())) {
            showTip(getString(R.string.video_missing));
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // A remote address is parsed as a Uri; a local path becomes a file Uri.
        videoView.setVideoURI(isRemote(source) ? Uri.parse(source) : Uri.fromFile(new File(source)));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showTip(getString(R.string.video_error));
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and only the tip is seen.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Closes the screen at the end only when "isFinish" is set; otherwise the last
                // frame stays.
                if (getIntent().getBooleanExtra("isFinish", false)) {
                    finish();
                }
            }
        });
        // Starts at once unless "autostart" is explicitly false.
        if (getIntent().getBooleanExtra("autostart", true)) {
            videoView.start();
        }
    }

    private static boolean isRemote(String path) {
        // Only the http and https prefixes count as remote; any other string is treated as a file
        // path.
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    private void showTip(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAction() {
        String content = bean != null && bean.content != null ? bean.content : "";
        String thumb = bean != null ? bean.video_thum : null;
        ShareUtil.share(this, ShareUtil.ShareParams.create(getString(R.string.video_share_title), content,
                thumb, source));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without storing the position; returning to the screen does not restart playback
        // here.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the player before the activity is torn down.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
