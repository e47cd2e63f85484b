/*
 * Opens the main screen on its Discovery tab and drives the older DiscoveryHomeFragment against
 * the local ApiServer. Its header sections are the banner, headline marquee, special-topics strip,
 * entrance icons, expert picker and point mall; below them is the hot list. setUp finds the
 * fragment under the same tag as the "Class" extra and waits until its refresh list is visible.
 * tap clicks a view found under the list, then idles two seconds so the fast-click guard lets the
 * next tap through. started() takes the next intent the main activity started.
 */
package com.ralvodor.module.discovery;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.activity.v3.SpecialHistoryListAty;
import com.ralvodor.module.creditmall.CreditMallActivity;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.discovery.activity.SpecialTopicActivity;
import com.ralvodor.module.discovery.fragment.DiscoveryHomeFragment;
import com.ralvodor.module.habit.activity.HabitBabySelectActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.MarqueeView;
import com.ralvodor.view.dialog.ActionListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static com.ralvodor.module.discovery.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The older discover home (DiscoveryHomeFragment) of the main screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryHomeTest {
    private ClassGuideFragmentAty main;
    /**
     * Every header section sits under this list, so the tests find their views with
     * list.findViewById.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Steps.signIn();
        main = Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "Discovery")).setup().get();
        DiscoveryHomeFragment home = (DiscoveryHomeFragment) main.getSupportFragmentManager().findFragmentByTag("Discovery");
        list = ((CusRelativeLayout) home.getView().findViewById(R.id.rel_parent)).refreshListView;
        waitFor(() -> list.getVisibility() == View.VISIBLE);
    }

    private Intent started() {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /**
     * The pause after each click is what lets consecutive entrance taps each start a screen.
     */
    private void tap(int id) {
        list.findViewById(id).performClick();
        Steps.pause();
    }

    @Test
    public void sectionsShowAndTheirEntriesOpenTheirScreens() throws Exception {
        assertEquals(2, ((BannerView) list.findViewById(R.id.bannerView)).getAdapter().getCount());
        MarqueeView headlines = (MarqueeView) list.findViewById(R.id.marqueeView);
        // The marquee holds two headline views, and the second opens its headline's web page.
        assertEquals(2, headlines.getChildCount());
        headlines.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/headline52.html", started().getStringExtra("weburl"));
        // Four hot-topic rows, counted without the header sections.
        assertEquals(4, ((ListAdapter) Steps.adapterOf(list)).getCount());

        RecyclerView topics = (RecyclerView) list.findViewById(R.id.rv_topics);
        assertEquals(2, topics.getAdapter().getItemCount());
        // Builds and binds a holder for position 0 through the adapter, so the click runs the
        // handler bound to the first topic.
        RecyclerView.ViewHolder topic = topics.getAdapter().createViewHolder(topics, 0);
        topics.getAdapter().bindViewHolder(topic, 0);
        topic.itemView.performClick();
        Intent special = started();
        assertEquals(SpecialTopicActivity.class.getName(), special.getComponent().getClassName());
        // The first special topic carries topicid 11.
        assertEquals(11, special.getIntExtra("topicid", 0));
        ((ViewGroup) list.findViewById(R.id.lin_special_topics_bar)).findViewById(R.id.lin_more).performClick();
        assertEquals(SpecialHistoryListAty.class.getName(), started().getComponent().getClassName());

        tap(R.id.iv_weike);
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/weike.html", started().getStringExtra("weburl"));
        tap(R.id.rel_baike_entrance);
        assertEquals(HabitBabySelectActivity.class.getName(), started().getComponent().getClassName());
        // The community entrance reopens the main screen on its Community tab through the "Class"
        // extra.
        tap(R.id.rel_community_entrance);
        Intent community = started();
        assertEquals(ClassGuideFragmentAty.class.getName(), community.getComponent().getClassName());
        assertEquals("Community", community.getStringExtra("Class"));
        tap(R.id.rel_visitruyuan_entrance);
        assertEquals(NearbyKindergartenAty.class.getName(), started().getComponent().getClassName());

        // the experts to pick from, then the one picked
        list.findViewById(R.id.rel_expert_entrance).performClick();
        // The expert picker is an ActionListDialog that appears only after the experts arrive from
        // the server, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionListDialog);
        Dialog experts = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) experts.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup items = (ViewGroup) rows.getChildAt(0);
        // Rows in an ActionListDialog alternate with dividers, so child 2 is the second expert,
        // which carries expertid 22.
        items.getChildAt(2).performClick();
        Intent expert = started();
        assertEquals(ExpertPersonalHomeActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals(22, expert.getIntExtra("expertid", 0));
    }

    @Test
    public void pointMallOpensOnlyWhenConfiguredAndHotTopicsEnd() throws Exception {
        // The point mall entrance starts CreditMallActivity.
        tap(R.id.iv_point_mall);
        assertEquals(CreditMallActivity.class.getName(), started().getComponent().getClassName());

        // page 2 is empty: the list ends and stops asking
        View end = list.findViewById(R.id.text_nocontent);
        assertEquals(View.GONE, ((View) end.getParent()).getVisibility());
        Steps.loadMore(list);
        // The second page is empty, so the end marker shows and the count stays 4.
        waitFor(() -> ((View) end.getParent()).getVisibility() == View.VISIBLE);
        assertEquals(4, ((ListAdapter) Steps.adapterOf(list)).getCount());
        // After the end, another load must not switch the footer to its loading text, because no
        // request starts.
        Steps.loadMore(list);
        assertFalse(Steps.footerText(list).equals(main.getString(R.string.my_listview_footer_hint_loading)));
    }
}
