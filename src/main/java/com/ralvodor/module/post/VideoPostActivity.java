/*
 * Shows one video story loaded by id. initData requests the story, and on success bindStory fills
 * the player and title, loadRecommendList fills a header of related videos, and setupReplies
 * connects a PostReplyPresenter to StoryReplyApi and the replies list. The player calls back
 * through VideoViewListener for play, completion, clicks, orientation and progress, and these
 * become tracking events. Three fields are shared state: storyDetail is set by the story request
 * and gates the callbacks that report or track; hotRepliesText keeps the running reply count in
 * its tag; playReported makes the duration report fire at most once.
 */
package com.ralvodor.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.community.post.PostRepliesContract;
import com.ralvodor.community.post.PostRepliesView;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.bean.RecommendVideoListBean;
import com.ralvodor.sharelibrary.bean.community.PostListBean;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.sharelibrary.bean.community.StoryDetailBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.BeiliaoVideoView;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.TextFont;
import com.ralvodor.tracker.stat.StatTracker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ListUtil;
import com.easemob.util.NetUtils;
import com.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class VideoPostActivity extends BaseRepliesActivity implements BeiliaoVideoView.VideoViewListener {

    /**
     * Intent extra written by start and read by initData, where a missing value falls back to -1
     * and nothing is loaded.
     */
    public static final String INTENT_STORYID = "INTENT_STORYID";

    public View mBtnBack;

    public TextFont mBtnBackIcon;

    public TextView mBtnBackText;

    BeiliaoVideoView videoView;

    /**
     * Bundle key for the playback position saved in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String positionKey = "KEY_CURRENT_POSITION";

    View contentView;

    PostRepliesView repliesView;

    private TextView titleText;

    private LinearLayout recommendZone;

    private LinearLayout recommendLayout;

    private TextView hotRepliesText;

    /**
     * Stays null until the story request returns data. Callbacks that report or track check it, so
     * events before loading are dropped.
     */
    private StoryDetailBean.StoryDetail storyDetail;

    /**
     * Both onPlayCompleted and onDestroy report a duration, and whichever runs first sets this so
     * the other is skipped.
     */
    boolean playReported = false;

    /**
     * Recommendation clicks also come through here, opening another instance of this activity for
     * the chosen story.
     */
    public static void start(Context context, long storyId) {
        Intent intent = new Intent(context, VideoPostActivity.class);
        intent.putExtra(INTENT_STORYID, storyId);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void setLayout() {
        // The fullscreen flag and no-title feature are applied before setContentView, because
        // Android only accepts window features requested before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_post_video);
    }

    @Override
    protected void findViews() {
        videoView = findViewById(R.id.frame_mediao);
        contentView = findViewById(R.id.layout_content);
        titleText = findViewById(R.id.tv_title);
        repliesView = findViewById(R.id.repliesView);
        recommendLayout = findViewById(R.id.lin_recommend);
        // addBackButton attaches to videoView's top controller, so it has to run after videoView
        // is found above.
        addBackButton();
    }

    /**
     * 添加返回按钮
     */
    private void addBackButton() {
        View btnBack = getLayoutInflater().inflate(R.layout.bm_baby_chat_backbtn, null);
        btnBack.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 30), 0, 0);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In portrait the button leaves the screen; in landscape the first tap only turns
                // the screen back to portrait.
                if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    onBackPressed();
                } else {
                    // 切换屏幕
                    setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
            }
        });
        mBtnBackIcon = (TextFont) btnBack.findViewById(R.id.text_left);
        mBtnBackText = ((TextView) btnBack.findViewById(R.id.text_back));
        mBtnBackIcon.setTextColor(getResources().getColor(R.color.white));
        mBtnBackIcon.setTextSize(16);
        mBtnBackIcon.setVisibility(View.VISIBLE);
        mBtnBackText.setVisibility(View.GONE);
        videoView.getTopController().addView(btnBack);
    }

    /**
     * 添加推荐区域
     */
    private void addRecommendZone() {
        recommendZone = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_recommend_video_zone, null);
        // The zone's first child stays hidden until showRecommendList has added items, so an empty
        // or failed recommendation load shows nothing.
        recommendZone.getChildAt(0).setVisibility(View.GONE);
        repliesView.addHeader(recommendZone);
    }

    private void showRecommendList(List<StoryDetailBean.StoryDetail> recommendList) {
        LinearLayout layout = (LinearLayout) recommendZone.findViewById(R.id.lin_video_zone);
        // Adds one row per recommended story to lin_video_zone, each fixed at 120dp high and
        // filled with cover, title and view count.
        for (int i = 0; i < recommendList.size(); i++) {
            StoryDetailBean.StoryDetail storyDetail = recommendList.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_recommend_video_item, null);
            ImageView iconView = view.findViewById(R.id.iv_video_cover);
            TextView countView = view.findViewById(R.id.tv_view_count);
            TextView titleView = view.findViewById(R.id.tv_title);
            ImageLoader.displayImage(this, storyDetail.cover, iconView);
            titleView.setText(storyDetail.title);
            countView.setText(storyDetail.pvCount + "");
            // Copied into a final local so the click listener opens this row's story, not the last
            // one in the loop.
            final int storyId = storyDetail.storyId;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(VideoPostActivity.this, storyId);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("storyid", storyId + "");
                    // Recommendation clicks are tracked with play_type 2, while the playback
                    // events in this class use 3.
                    params.put("play_type", 2 + "");
                    EventTracker.trackEvent(VideoPostActivity.this, getString(R.string.event_video_recommend_click), params);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 120));
            view.setLayoutParams(params);
            layout.addView(view);
        }
        recommendZone.getChildAt(0).setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        videoView.setVideoListener(this);
    }

    @Override
    protected void initData() {
        long storyId = getIntent().getLongExtra(INTENT_STORYID, -1);
        if (storyId != -1) {
            // initData runs again from the retry button on the failure view, so the recommendation
            // header is added only the first time.
            if (recommendZone == null) {
                addRecommendZone();// 添加推荐区域
            }
            RequestParams params = new RequestParams();
            params.setShowLoading(false);
            params.put("storyId", storyId);
            HttpManager.getInstance().request(R.string.parent_story_get, params, new HttpCallback2() {

                @Override
                public void onSuccess(int httpCode, String response) {
                    StoryDetailBean ret = JsonUtil.fromJson(response, StoryDetailBean.class);
                    if (ret != null && ret.isSuccess()) {
                        // Only a successful response with data drives the three steps below. An
                        // unparsable or unsuccessful body leaves the page unchanged, and only
                        // onFailure shows the failure view.
                        if (ret.data != null) {
                            storyDetail = ret.data;
                            bindStory(storyDetail);
                            // Both follow-up requests use the storyId from the response, not the
                            // id from the intent.
                            loadRecommendList(storyDetail.storyId);
                            setupReplies(storyDetail.storyId, storyDetail.title, storyDetail.thumbnail, storyDetail.shareUrl);
                        }
                    }
                }

                @Override
                public void onFailure(int type, Throwable error) {
                    showLoadFailed();
                }
            });
        }

    }

    /**
     * 加载推荐列表
     */
    private void loadRecommendList(int currentStoryId) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("storyId", currentStoryId);
        params.put("storyType", 2);
        HttpManager.getInstance().request(R.string.parent_story_recommendList, params, new HttpCallback2() {

            @Override
            public void onSuccess(int httpCode, String response) {
                RecommendVideoListBean ret = JsonUtil.fromJson(response, RecommendVideoListBean.class);
                if (ret != null && ret.isSuccess()) {
                    // A null or empty list leaves the recommendation zone's header hidden.
                    if (!ListUtil.isEmpty(ret.data)) {
                        showRecommendList(ret.data);
                    }
                }
            }

            @Override
            public void onFailure(int type, Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The duration is taken from the player's resume position before super.onDestroy and
        // release, since the player is released right after.
        if (storyDetail != null) {
            if (videoView != null) {
                reportPlayDuration(storyDetail.storyId, videoView.getResumePostion(), 3);
            }
        }
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoView != null) {
            // Keeps the playback position across recreation. onRestoreInstanceState feeds it back
            // through setResumePosition, falling back to 0 when the key is missing.
            outState.putInt(positionKey, videoView.getMediaCurrentPostion());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (videoView != null && savedInstanceState != null) {
            videoView.setResumePosition(savedInstanceState.getInt(positionKey, 0));
        }
    }

    @Override
    public void onPlay() {
        if (storyDetail != null) {
            reportPlayStart(storyDetail.storyId, 3);
        }
    }

    @Override
    public void onPlayCompleted() {
        if (storyDetail != null) {
            reportPlayFinish(storyDetail.storyId, 3);
            // audioDuration is scaled by 1000 here and divided by 1000 in reportPlayDuration, so
            // an audioDuration of 90 is sent as "90.0".
            reportPlayDuration(storyDetail.storyId, 1000.0 * storyDetail.audioDuration, 3);
        }
    }

    @Override
    public void onPlayClicked() {
        // false selects the play-click event in eventPlayPause, and true in onPauseClicked selects
        // the pause-click event.
        eventPlayPause(false);
    }

    @Override
    public void onPauseClicked() {
        eventPlayPause(true);
    }

    @Override
    public void setRequestedLandScape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setRequestedPortrait() {
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 888 is handled. If a reply comes back in the
        // "ReplyData" extra, it is added in place and the count goes up; otherwise the whole list
        // is refreshed.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            if (data != null) {
                PostReply reply = (PostReply) data.getSerializableExtra("ReplyData");
                if (reply != null) {
                    if (hotRepliesText != null) {
                        Integer count = (Integer) hotRepliesText.getTag();
                        if (count != null) {
                            // The count lives in the header's tag, so a tag of 12 becomes 13 and
                            // the heading is redrawn with 13 without another request.
                            count++;
                            hotRepliesText.setTag(count);
                            hotRepliesText.setText(getString(R.string.reply_hot_format, count));
                        }
                    }
                    repliesView.addReply(reply);
                } else {
                    repliesView.refresh();
                }
            }
        }
    }

    @Override
    public void onScreenLandScape() {
        // In landscape everything below the player is hidden so the video fills the screen;
        // onScreenPortrait shows it again.
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onScreenPortrait() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(float progress) {
        eventProgressChanged();
    }

    private void showLoadFailed() {
        // Shows the failure layout with its own back button and a retry button that calls initData
        // again; bindStory hides it once a later load succeeds.
        View layoutFail = findViewById(R.id.layout_failed);
        View btnBack = layoutFail.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView backIcon = (TextFont) btnBack.findViewById(R.id.text_left);
        TextView backText = ((TextView) btnBack.findViewById(R.id.text_back));
        backIcon.setTextSize(16);
        backIcon.setVisibility(View.VISIBLE);
        backText.setVisibility(View.GONE);
        View btnRetry = layoutFail.findViewById(R.id.ly_loading_fail);
        btnRetry.setVisibility(View.VISIBLE);
        btnRetry.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });
        btnRetry.setVisibility(View.VISIBLE);
        layoutFail.setVisibility(View.VISIBLE);
    }

    private void hideLoadFailed() {
        findViewById(R.id.layout_failed).setVisibility(View.GONE);
    }

    private void bindStory(StoryDetailBean.StoryDetail story) {
        hideLoadFailed();
        titleText.setText(story.title);
        videoView.setDataSource(story.audioUrl);
        videoView.setMediaSize(story.mediaSize);
        repliesView.setLikeState(story.isLike(), story.likeCount);

        // Playback only starts by itself on a Wi-Fi connection; otherwise it waits for the user to
        // press play.
        if (NetUtils.isWifiConnection(this)) {
            // wifi自动播放
            videoView.start();
        }
    }

    private int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void setupReplies(final long id, final String title, final String thumbnai, final String url) {
        // This local shadows the contentView field; in this method the name means the replies
        // view.
        PostRepliesView contentView = repliesView;
        // Each override first runs the base presenter behaviour, then adds this screen's tracking
        // or header update.
        PostReplyPresenter presenter = new PostReplyPresenter(this) {

            @Override
            protected void renderStoryList(PostListBean list) {
                super.renderStoryList(list);
                if (hotRepliesText != null) {
                    // The total from the first page goes into the tag as well as the text, so
                    // onActivityResult can add to it later.
                    hotRepliesText.setTag(list.totalCount);
                    hotRepliesText.setText(getString(R.string.reply_hot_format, list.totalCount));
                }
            }

            @Override
            public void onCommentClick() {
                super.onCommentClick();
                onCommentClicked();
            }

            @Override
            public void likeStory() {
                super.likeStory();
                onLikeClicked();
            }

            @Override
            public void shareStory() {
                super.shareStory();
                StatTracker.track(shareDescription, 0, 6);
            }

            @Override
            public void likeReply(PostReply reply, ReplyCallback<Void> callback) {
                super.likeReply(reply, callback);
                onReplyLikeClicked();
            }
        };
        PostRepliesContract.PostRepository repository = new StoryReplyApi();
        PostRepliesContract.PostEventListener listener = new PostRepliesContract.PostEventListener() {

            @Override
            public void onOwnReplyClicked(PostReply reply) {
                showOwnReplyMenu(reply);
            }

            @Override
            public void onReplyClicked(PostReply reply) {
                showReplyMenu(reply);
            }
        };
        View listView = (View) contentView.findViewById(R.id.list);
        // The hot-replies header is only added when the list is a RefreshListView, and
        // pull-to-refresh is turned off there. With any other list, hotRepliesText stays null and
        // count updates are skipped.
        if (listView instanceof RefreshListView) {
            ((RefreshListView) listView).addHeaderView(createHotRepliesHeader());
            ((RefreshListView) listView).setPullRefreshEnable(false);
        }

        // The presenter is attached, given share data and bound to view, repository and listener
        // before loadFirstPage, so the first response finds everything in place.
        contentView.setPresenter(presenter);
        presenter.setShareParams(id, url, title, thumbnai, getString(R.string.baby_time));
        presenter.bind(contentView, repository, listener);
        presenter.loadFirstPage();
    }

    private View createHotRepliesHeader() {
        RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(getResources().getColor(R.color.white));
        /**
         *  TextView
         */
        TextView tvReply = new TextView(this);
        // The text view needs an id so the underline's alignment rules below can refer to it.
        tvReply.setId(R.id.tv_replies_hot);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dip2px(this, 15), 0, DensityUtil.dip2px(this, 15), 0);
        tvReply.setLayoutParams(params);
        tvReply.setPadding(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10));
        tvReply.setText(R.string.reply_hot);
        tvReply.setTextColor(getResources().getColor(R.color._454545));
        tvReply.setTextSize(16.0f);
        container.addView(tvReply);
        // The tag starts at 0, so a count exists for onActivityResult even before the first page
        // arrives.
        tvReply.setTag(0);
        hotRepliesText = tvReply;

        /**
         * DividingLine
         */
        View lineView = new View(this);
        // Aligning the 2dp line to the bottom, left and right of the text makes it an underline
        // exactly as wide as the heading.
        RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 2));
        lineParam.addRule(RelativeLayout.ALIGN_BOTTOM, tvReply.getId());
        lineParam.addRule(RelativeLayout.ALIGN_LEFT, tvReply.getId());
        lineParam.addRule(RelativeLayout.ALIGN_RIGHT, tvReply.getId());
        lineView.setLayoutParams(lineParam);
        lineView.setBackgroundColor(getResources().getColor(R.color._ffe100));
        container.addView(lineView);
        return container;
    }

    /**
     * 上报播放次数
     *
     * @param storyId
     * @param playType
     */
    private void reportPlayStart(long storyId, int playType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("storyid", String.valueOf(storyId));
        params.put("play_type", String.valueOf(playType));
        EventTracker.trackEvent(this, R.string.event_story_play_times, params);
    }

    /**
     * 上报播放时长
     *
     * @param storyId
     * @param duration
     * @param playType
     */
    private void reportPlayDuration(long storyId, double duration, int playType) {
        // Only the first call reports. The value is divided by 1000 before sending, so a position
        // of 45000 goes out as "45.0".
        if (!playReported) {
            playReported = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("storyid", String.valueOf(storyId));
            params.put("duration", String.valueOf(duration / 1000));
            params.put("play_type", String.valueOf(playType));
            EventTracker.trackEvent(this, R.string.event_story_play_duration, params);
        }
    }

    /**
     * 上报播放完成
     *
     * @param storyId
     * @param playType
     */
    private void reportPlayFinish(long storyId, int playType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("storyid", String.valueOf(storyId));
        params.put("play_type", String.valueOf(playType));
        EventTracker.trackEvent(this, R.string.event_story_play_finish, params);
    }

    /**
     * 统计播放、暂停点击
     */
    public void eventPlayPause(boolean isPlaying) {
        // isPlaying true means the user paused, so the pause-click event is chosen; false chooses
        // the play-click event.
        trackEvent(isPlaying ? R.string.event_story_play_pause_click : R.string.event_story_play_play_click);
    }

    /**
     * 统计拖动信息条事件
     */
    public void eventProgressChanged() {
        trackEvent(R.string.event_story_play_progress_change);
    }

    /**
     * 点击评论事件上报
     */
    private void onCommentClicked() {
        trackEvent(R.string.event_video_play_comment);
    }

    /**
     * 点击点赞事件上报
     */
    private void onLikeClicked() {
        trackEvent(R.string.event_video_play_like);
    }

    /**
     * 视频评论点赞事件上报
     */
    private void onReplyLikeClicked() {
        trackEvent(R.string.event_video_comment_list_like);
    }

    /**
     * 统计事件
     *
     * @param eventId
     */
    private void trackEvent(int eventId) {
        // Events are dropped while storyDetail is null, for example taps before the story has
        // loaded. Every event sent here carries play_type 3.
        if (storyDetail != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("play_type", String.valueOf(3));
            EventTracker.trackEvent(this, eventId, params);
        }
    }
}
