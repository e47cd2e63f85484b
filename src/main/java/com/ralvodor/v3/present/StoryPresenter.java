/*
 * Rebuilds the header's story block from a list: each call empties the container, adds one text
 * row per non-null story and shows the block only if at least one row was added. Each row's tap
 * opens that story's detail screen by its storyId.
 */
package com.ralvodor.v3.present;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.module.story.StoryDetailParentActivity;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;

import java.util.List;

/**
 * The stories block of the class home header: one row per story of the feed answer; a tap opens
 * the story. The block is hidden while there is no story.
 */
public class StoryPresenter {

    private final ViewGroup storyLayout;

    public StoryPresenter(View headerView) {
        storyLayout = (ViewGroup) headerView.findViewById(R.id.classchat_header_story);
        // Starts empty and hidden.
        setStory(null);
    }

    public void setStory(List<MusicStoryBean.MusicStory> stories) {
        if (storyLayout == null) {
            return;
        }
        // Old rows are removed first, so repeated calls replace the stories instead of appending.
        storyLayout.removeAllViews();
        if (stories == null || stories.isEmpty()) {
            storyLayout.setVisibility(View.GONE);
            return;
        }
        Context context = storyLayout.getContext();
        for (final MusicStoryBean.MusicStory story : stories) {
            if (story == null) {
                continue;
            }
            // Inflated with no parent, so the row takes default layout params when added below.
            TextView row = (TextView) View.inflate(context, R.layout.item_text_row, null);
            row.setText(story.title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures its own story, so a tap opens the story that
                    // row shows.
                    StoryDetailParentActivity.start(v.getContext(), story.storyId);
                }
            });
            storyLayout.addView(row);
        }
        // Checked by child count, so a list holding only nulls still hides the block.
        storyLayout.setVisibility(storyLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
