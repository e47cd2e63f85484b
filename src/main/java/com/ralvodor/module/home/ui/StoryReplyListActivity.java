/*
 * Shows the replies to one music story in a titled list, with the like state and share parameters
 * taken from the story passed in the launch intent. initData reads the story and hands its fields
 * to loadReplies. loadReplies builds a reply presenter subclass that adds event tracking and title
 * bar updates to the presenter's own render, comment, share and like steps, binds it to the
 * replies view, and loads the first page. The title view's tag holds the current reply count:
 * renderStoryList sets it from the server total, and onActivityResult raises it by one when a new
 * reply comes back.
 */
package com.ralvodor.module.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.community.post.PostRepliesContract;
import com.ralvodor.community.post.PostRepliesView;
import com.ralvodor.module.post.BaseRepliesActivity;
import com.ralvodor.module.post.PostReplyPresenter;
import com.ralvodor.module.post.StoryReplyApi;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.sharelibrary.bean.community.PostListBean;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.HashMap;

public class StoryReplyListActivity extends BaseRepliesActivity {
    /**
     * Intent extra key under which start puts the story and initData reads it back.
     */
    private static String EXTRA_STORY = "MusicStory";
    MusicStoryBean.MusicStory story;
    private PostRepliesView repliesView;
    private CusRelativeLayout titleBar;

    public static void start(Context context, MusicStoryBean.MusicStory story) {
        context.startActivity(new Intent(context, StoryReplyListActivity.class).putExtra(EXTRA_STORY, story));
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.timeline_story_reply_list);
    }

    @Override
    protected void findViews() {
        titleBar = (CusRelativeLayout) findViewById(R.id.rel_parent);
        repliesView = (PostRepliesView) findViewById(R.id.repliesView);
    }

    @Override
    protected void bindListeners() {
        titleBar.backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title tag starts at 0, so onActivityResult finds a count to raise even before the
        // first page is rendered.
        titleBar.titleView.setTag(0);
        titleBar.titleView.setText("评论");
        titleBar.backButton.setVisibility(View.VISIBLE);
        story = (MusicStoryBean.MusicStory) getIntent().getSerializableExtra(EXTRA_STORY);
        titleBar.resetAppearance();
        // Without a story, neither the like state nor the replies are loaded, and the title keeps
        // its plain text.
        if (story != null) {
            // isLike counts as liked only when it equals 1.
            repliesView.setLikeState(story.isLike == 1, story.likeCount);
            loadReplies(story.storyId, story.shareUrl, story.title, story.cover);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void loadReplies(long storyId, String shareUrl, String title, String cover) {
        PostRepliesView view = repliesView;
        final PostReplyPresenter presenter = new PostReplyPresenter(this) {

            @Override
            protected void renderStoryList(PostListBean result) {
                super.renderStoryList(result);
                // The count in the title and tag changes only for a positive total. A total of 0
                // leaves the plain title and keeps the tag at its previous value.
                if (result.totalCount > 0) {
                    titleBar.titleView.setTag(result.totalCount);
                    titleBar.titleView.setText(StoryReplyListActivity.this.getString(R.string.story_reply_list_title, result.totalCount));
                }
                titleBar.refreshAppearance();
            }

            @Override
            public void onCommentClick() {
                // The click is tracked after the presenter's own handling has run.
                super.onCommentClick();
                trackCommentClick();
                // 外观变化
                titleBar.refreshAppearance();
            }

            @Override
            public void shareStory() {
                super.shareStory();
                eventShareStory();
            }

            @Override
            public void likeReply(PostReply reply, ReplyCallback<Void> callback) {
                super.likeReply(reply, callback);
                trackLikeClick();
            }
        };
        StoryReplyApi replyApiLayer = new StoryReplyApi();
        // Tapping your own reply and tapping someone else's reply open different menus from the
        // base activity.
        PostRepliesContract.PostEventListener listener = new PostRepliesContract.PostEventListener() {
            @Override
            public void onOwnReplyClicked(PostReply item) {
                showOwnReplyMenu(item);
            }

            @Override
            public void onReplyClicked(PostReply item) {
                showReplyMenu(item);
            }
        };
        if (((View) view).findViewById(R.id.list) instanceof RefreshListView) {}
        // The interaction area inside the replies view is hidden on this screen if the layout has
        // one.
        View interactView = ((View) view).findViewById(R.id.layout_interact);
        if (interactView != null) {
            interactView.setVisibility(View.GONE);
        }
        // The view, share parameters, API and listener are all set on the presenter before loading
        // starts.
        view.setPresenter(presenter);

        presenter.setShareParams(storyId, shareUrl, title, cover, title);

        presenter.bind(view, replyApiLayer, listener);
        // start loading replies here
        presenter.loadFirstPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful result for request code 888 that carries data.
        if (resultCode == Activity.RESULT_OK && requestCode == 888 && data != null) {
            PostReply replyItem = (PostReply) data.getSerializableExtra("ReplyData");
            if (replyItem != null) {
                if (titleBar.titleView != null) {
                    Object tagObj = titleBar.titleView.getTag();
                    if (tagObj != null) {
                        // Example: a tag of 5 becomes 6 and the title is reformatted with 6. The
                        // new reply is then added to the list directly instead of reloading the
                        // list.
                        Integer num = (Integer) tagObj;
                        num++;
                        titleBar.titleView.setTag(num);
                        titleBar.titleView.setText(getString(R.string.story_reply_list_title, num));
                    }
                }
                repliesView.addReply(replyItem);
            } else {
                // A result without a reply object reloads the whole list instead.
                repliesView.refresh();
            }
        }
    }

    public void eventShareStory() {

    }

    private void trackCommentClick() {
        trackEvent(R.string.event_story_play_comment);
    }

    private void trackLikeClick() {
        trackEvent(R.string.event_story_play_comment_list_like);
    }

    private void trackEvent(int eventResId) {
        if (story != null) {
            // The story's column type is sent as play_type. Nothing is tracked when no story was
            // passed.
            int columnType = story.columnType;
            HashMap<String, String> properties = new HashMap<>();
            properties.put("play_type", String.valueOf(columnType));
            EventTracker.trackEvent(this, eventResId, properties);
        }
    }
}
