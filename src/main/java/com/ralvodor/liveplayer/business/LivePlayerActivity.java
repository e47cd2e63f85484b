/*
 * Asks the server for one programme, passing the intent's "programmeId" and its "liveStreaming"
 * value (0 when absent). It then either plays the returned address in the VideoView or shows a
 * line of text in the tip view instead. Subclasses only choose the orientation, which loadLayout
 * applies before the layout is set. A server error, an unreadable reply, a network failure, a
 * missing address and a playback error each end in showTip, which also makes the tip view visible
 * again.
 */
package com.ralvodor.liveplayer.business;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

import org.json.JSONObject;

/**
 * Plays a live programme ("programmeId"; "liveStreaming" 1 while it is on air): its stream, or the
 * recording once it has ended. Not started yet, its start time is shown.
 */
public abstract class LivePlayerActivity extends SimpleTitleActivity {

    private VideoView videoView;
    private TextView tipView;

    /** The screen's orientation (ActivityInfo.SCREEN_ORIENTATION_...). */
    protected abstract int getPlayerOrientation();

    @Override
    protected void loadLayout() {
        setRequestedOrientation(getPlayerOrientation());
        setContentView(R.layout.activity_video_play);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.live_title);
        videoView = (VideoView) findViewById(R.id.videoView);
        tipView = (TextView) findViewById(R.id.text_tip);
    }

    @Override
    protected void processBiz() {
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("programmeId", getIntent().getStringExtra("programmeId"));
        params.put("liveStreaming", getIntent().getIntExtra("liveStreaming", 0));
        HttpManager.getInstance().request(R.string.parent_live_programme, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject data = root.optJSONObject("data");
                    // A nonzero errcode or a reply without a "data" object counts as failure; the
                    // server's errmsg is shown if it sent one, else the generic missing text.
                    if (root.optInt("errcode", 0) != 0 || data == null) {
                        showTip(root.optString("errmsg", getString(R.string.live_missing)));
                        return;
                    }
                    play(data);
                } catch (Exception e) {
                    showTip(getString(R.string.live_missing));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                showTip(getString(R.string.connect_failuer_toast));
            }
        });
    }

    private void play(JSONObject programme) {
        setTitleText(programme.optString("title"));
        // "url" is read only when "playUrl" is absent, so an empty "playUrl" is not replaced. With
        // no address the programme counts as not started, and its "startTime" fills the tip.
        String url = programme.optString("playUrl", programme.optString("url"));
        if (TextUtils.isEmpty(url)) {
            showTip(getString(R.string.live_not_started, programme.optString("startTime")));
            return;
        }
        tipView.setVisibility(View.GONE);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showTip(getString(R.string.video_error));
                return true;
            }
        });
        videoView.start();
    }

    private void showTip(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // videoView is still null if the activity ends before findViewById has run.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
