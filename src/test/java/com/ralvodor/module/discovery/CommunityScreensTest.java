/*
 * Drives the special-topic history list, one special topic and one expert's home page under
 * Robolectric against the local ApiServer. Each check waits for a list to fill, taps a row and
 * reads the intent that the tap started. setUp starts the server and signs in before each test.
 * listOf waits on the adapter count including header rows, tap offsets the item past those
 * headers, and assertOpensPost checks the extras that every post-opening tap must carry.
 */
package com.ralvodor.module.discovery;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.v3.SpecialHistoryListAty;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.discovery.activity.SpecialTopicActivity;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.ApiServer;

import static com.ralvodor.module.discovery.Steps.waitFor;
import static org.junit.Assert.assertEquals;

/** The screens the community opens: special topics and an expert's page. */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    @Before
    public void setUp() throws Exception {
        // The server must be running before any screen is built, because each screen asks it for
        // its list as soon as it is set up.
        ApiServer.start();
        // Clears the shared preferences and stores hasLogin, openid 1001 and its access token, so
        // every screen sees the same signed-in parent.
        Steps.signIn();
    }

    /**
     * The adapter the ListView reports wraps header rows, so the wait is on count plus headers;
     * for example, two items under one header means waiting for 3. waitFor fails with "timed out"
     * after 500 rounds.
     */
    private static ListView listOf(Activity screen, int count) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == count + list.getHeaderViewsCount());
        return list;
    }

    /**
     * Reads the centre text of the title bar, which the screens fill from the server's answer.
     */
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_bar_center_text)).getText().toString();
    }

    /** Taps item of the list and gives the intent of the screen it started. */
    private static Intent tap(Activity screen, ListView list, int item) {
        // Header rows come first in the wrapped adapter, so item 0 under one header is position 1.
        int position = list.getHeaderViewsCount() + item;
        // The row view is built through the adapter, and the position doubles as the id argument.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric hands out each started intent once, so a second call without a new tap
        // returns null.
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpensPost(Intent intent, String postId) {
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(postId, intent.getStringExtra("post_id"));
        // The plate id is the post id from index 8 on: "5f3a9c0400EY0001" gives "00EY0001".
        assertEquals(postId.substring(8), intent.getStringExtra("plate_id"));
    }

    @Test
    public void specialTopicsAndExpertsListTheirPostsAndOpenThem() throws Exception {
        SpecialHistoryListAty history = Robolectric.buildActivity(SpecialHistoryListAty.class).setup().get();
        // The history list shows two topics, and the second one (item 1) must start
        // SpecialTopicActivity with topicid 12.
        Intent special = tap(history, listOf(history, 2), 1);
        assertEquals(SpecialTopicActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(12, special.getIntExtra("topicid", 0));
        // The topic screen is built directly with topicid 11 rather than from the tapped intent,
        // so it checks a different topic from the one tapped.
        SpecialTopicActivity topic = Robolectric.buildActivity(SpecialTopicActivity.class,
                new Intent().putExtra("topicid", 11)).setup().get();
        ListView gathered = listOf(topic, 2);
        assertEquals("入园准备全攻略", title(topic));
        assertOpensPost(tap(topic, gathered, 0), "5f3a9c0400EY0001");

        // The expert's page needs expertid to load its one article.
        ExpertPersonalHomeActivity expert = Robolectric.buildActivity(ExpertPersonalHomeActivity.class,
                new Intent().putExtra("expertid", 21)).setup().get();
        ListView articles = listOf(expert, 1);
        assertEquals("王医生", title(expert));
        assertOpensPost(tap(expert, articles, 0), "5f3a9c0100IN0001");
    }
}
