/*
 * Loads one story by id, fills the title, text and optional cover, and keeps the like state and
 * the audio url from the reply. The play button drives a single MediaPlayer through create,
 * prepare, play and pause, and reports each change to PlaybackManager. The title-bar action
 * toggles the like on the server and updates the count only after success. A comments button is
 * added once data arrives, and it passes the story with the current like state to the reply list.
 * The player is released on error and when the screen is destroyed.
 */
package com.ralvodor.module.story;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.home.ui.StoryReplyListActivity;
import com.ralvodor.notification.PlaybackManager;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.util.ToastUtil;

import org.json.JSONObject;

/**
 * One story ("INTENT_STORY", of the album "INTENT_ALBUM"): its cover, title and text, played with
 * the button, liked from the title bar, its comments opened below the text.
 */
public class StoryDetailParentActivity extends SimpleTitleActivity {

    public static final String INTENT_STORY = "INTENT_STORY";
    public static final String INTENT_ALBUM = "INTENT_ALBUM";

    /**
     * Read from the intent, and -1 when the extra is absent. It is sent as-is in the load and like
     * requests.
     */
    private long storyId;
    private String audioUrl;
    private boolean liked;
    private int likeCount;
    private MediaPlayer player;
    /**
     * True once prepareAsync has finished. While player is set but this is false, play taps are
     * ignored.
     */
    private boolean prepared;
    private TextView playButton;
    /**
     * Built from the same story JSON in bind. It is null until the story loads, which is before
     * the comments button exists.
     */
    private MusicStoryBean.MusicStory music;

    public static void start(Context context, long storyId) {
        // The album id defaults to -1 when none is given.
        start(context, storyId, -1);
    }

    public static void start(Context context, long storyId, long albumId) {
        Intent intent = new Intent(context, StoryDetailParentActivity.class);
        intent.putExtra(INTENT_STORY, storyId);
        intent.putExtra(INTENT_ALBUM, albumId);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity context, such as an application or service,
            // requires FLAG_ACTIVITY_NEW_TASK on Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_info);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.story_title);
        storyId = getIntent().getLongExtra(INTENT_STORY, -1);
        playButton = (TextView) findViewById(R.id.btn_ok);
        playButton.setText(R.string.story_play);
        playButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("storyId", storyId);
        HttpManager.getInstance().request(R.string.parent_story_get, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject data = root.optJSONObject("data");
                    // A nonzero errcode or a missing data object shows the server's errmsg. If
                    // there is no errmsg, it falls back to the empty-content text.
                    if (root.optInt("errcode", 0) != 0 || data == null) {
                        ToastUtil.show(StoryDetailParentActivity.this, root.optString("errmsg",
                                getString(R.string.content_empty)));
                        return;
                    }
                    // The story may come nested under "story" or as the data object itself. Both
                    // shapes are accepted.
                    bind(data.has("story") && data.optJSONObject("story") != null ? data.optJSONObject("story") : data);
                } catch (Exception e) {
                    // Malformed JSON, or any exception while binding, ends in the connection
                    // toast.
                    ToastUtil.show(StoryDetailParentActivity.this, R.string.connect_failuer_toast);
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(StoryDetailParentActivity.this, R.string.connect_failuer_toast);
            }
        });
    }

    private void bind(JSONObject story) {
        ((TextView) findViewById(R.id.text_title)).setText(story.optString("title"));
        ((TextView) findViewById(R.id.text_content)).setText(story.optString("content", story.optString("shortIntro")));
        String cover = story.optString("cover");
        ImageView coverView = (ImageView) findViewById(R.id.iv_cover);
        // The cover view is only made visible when a cover url exists, so a story without one
        // shows no image area change.
        if (!TextUtils.isEmpty(cover)) {
            coverView.setVisibility(View.VISIBLE);
            Glide.with(this).load(cover).into(coverView);
        }
        audioUrl = story.optString("audioUrl");
        // Accepts isLike as an int or a boolean. For an int, 1 means liked. For a boolean true,
        // optInt cannot read it and returns the fallback 1, so liked is true.
        liked = story.optInt("isLike", story.optBoolean("isLike") ? 1 : 0) == 1;
        likeCount = story.optInt("likeCount");
        // Without an audio url the play button is hidden, so togglePlay never runs with an empty
        // source.
        playButton.setVisibility(TextUtils.isEmpty(audioUrl) ? View.GONE : View.VISIBLE);
        bindLike();
        music = new Gson().fromJson(story.toString(), MusicStoryBean.MusicStory.class);
        Button comments = new Button(this);
        // Giving the button this id routes its taps to the comments branch in onClick.
        comments.setId(R.id.tv_reply);
        comments.setText(R.string.story_reply);
        comments.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.lin_container)).addView(comments);
    }

    private void bindLike() {
        // The action label switches text with the like state. The tip line always shows the plain
        // count.
        setAction(getString(liked ? R.string.liked_count : R.string.like_count, likeCount));
        ((TextView) findViewById(R.id.text_tip)).setText(getString(R.string.like_count, likeCount));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            togglePlay();
        } else if (v.getId() == R.id.tv_reply) {
            // Copies the latest like state into the bean, so the comments screen matches any likes
            // toggled here after loading.
            music.isLike = liked ? 1 : 0;
            music.likeCount = likeCount;
            StoryReplyListActivity.start(this, music);
        } else {
            super.onClick(v);
        }
    }

    private void togglePlay() {
        // Once prepared, taps alternate pause and start. After completion the player stays
        // prepared, and start plays again from the beginning.
        if (player != null && prepared) {
            if (player.isPlaying()) {
                player.pause();
                playButton.setText(R.string.story_play);
                PlaybackManager.getInstance().setPlaying(storyId, false);
            } else {
                player.start();
                playButton.setText(R.string.story_pause);
                PlaybackManager.getInstance().setPlaying(storyId, true);
            }
            return;
        }
        // A player that exists but is not yet prepared is still loading. Extra taps are ignored,
        // so no second player is created.
        if (player != null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(audioUrl);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                    playButton.setText(R.string.story_pause);
                    PlaybackManager.getInstance().setPlaying(storyId, true);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setText(R.string.story_play);
                    PlaybackManager.getInstance().setPlaying(storyId, false);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Releasing on error sets player back to null, so the next tap builds a fresh
                    // player. Returning true marks the error handled.
                    releasePlayer();
                    playButton.setText(R.string.story_play);
                    ToastUtil.show(StoryDetailParentActivity.this, R.string.video_error);
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // Setup failures, such as a bad data source, leave no half-built player behind.
            releasePlayer();
            ToastUtil.show(this, R.string.video_error);
        }
    }

    /** Likes the story, or takes the like back. */
    @Override
    protected void onAction() {
        final boolean like = !liked;
        RequestParams params = new RequestParams();
        params.put("storyId", storyId);
        HttpManager.getInstance().request(like ? R.string.parent_story_like : R.string.parent_story_unlike, params,
                new HttpCallback2() {
                    @Override
                    public void onSuccess(int id, String response) {
                        liked = like;
                        // The count is changed locally instead of reloaded. It never drops below
                        // 0, so unliking at 0 stays 0.
                        likeCount = Math.max(0, likeCount + (like ? 1 : -1));
                        bindLike();
                    }
                });
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            // Clearing prepared along with player keeps togglePlay's states consistent for the
            // next tap.
            prepared = false;
            PlaybackManager.getInstance().setPlaying(storyId, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing before super frees the audio and tells PlaybackManager that this story
        // stopped.
        releasePlayer();
        super.onDestroy();
    }
}
