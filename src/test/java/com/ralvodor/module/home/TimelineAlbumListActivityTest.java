/*
 * Opens album 71's story list from a blank host activity, then waits for the list to load. It
 * checks the album title and the first story, taps a story row, and taps play-all. Each tap is
 * checked through the intent that the list screen started.
 */
package com.ralvodor.module.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.AlbumInfoBean;
import com.ralvodor.module.home.ui.TimelineAlbumListActivity;
import com.ralvodor.module.story.StoryDetailParentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


import static com.ralvodor.module.home.HomeTests.tap;
import static com.ralvodor.module.home.HomeTests.waitFor;
import static org.junit.Assert.assertEquals;

/** An album's stories (TimelineAlbumListActivity) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineAlbumListActivityTest extends HomeTests.SignedIn {
    @Test
    public void storiesOpenAndPlayAllStartsTheFirst() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TimelineAlbumListActivity.start(host, 71);
        TimelineAlbumListActivity screen = Robolectric.buildActivity(TimelineAlbumListActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // the list holds the pull header, the album header, the stories and the footer
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("小熊晚安", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Index 2 is the first story, after the pull header and the album header. Index 3 is the
        // second story.
        AlbumInfoBean.StorysBean first = (AlbumInfoBean.StorysBean) list.getAdapter().getItem(2);
        assertEquals("月亮船", first.title);

        // Tapping the second story's row opens story 1 of album 71.
        tap(list.getAdapter().getView(3, null, list).findViewById(R.id.rel_item));
        Intent story = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(StoryDetailParentActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(1L, story.getLongExtra(StoryDetailParentActivity.INTENT_STORY, 0));
        assertEquals(71L, story.getLongExtra(StoryDetailParentActivity.INTENT_ALBUM, 0));

        // Play-all starts the album's first listed story, whose id is 2.
        tap(screen.findViewById(R.id.lin_bottom));
        Intent playAll = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(2L, playAll.getLongExtra(StoryDetailParentActivity.INTENT_STORY, 0));
    }
}
