/*
 * Acts as the HabitDetailView that a HabitDetailPresenter drives. findViewById builds a list with
 * a header holding the habit's banner, name, day, joiners and daily views, plus a hidden share
 * panel. processBiz creates the presenter, hands it the list, daily and avatar views, and starts
 * the load. The presenter answers through the show, enable and stop methods here, while taps,
 * pull-to-refresh, load-more and HabitListRefreshEvent all call back into it. The loading and fail
 * views swap with each other, and a tap on the fail view reloads.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.HabitInfoDetailBean;
import com.ralvodor.list.HabitItemList;
import com.ralvodor.module.habit.adapter.HabitDetailListAdapter;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.module.habit.presenter.HabitDetailActions;
import com.ralvodor.module.habit.presenter.HabitDetailPresenter;
import com.ralvodor.module.habit.view.HabitDailyView;
import com.ralvodor.module.habit.view.HabitDetailView;
import com.ralvodor.module.habit.view.HabitSharePanel;
import com.ralvodor.module.habit.view.SerialAvatorView;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ParseUtil;

import base.app.util.SharedPrefs;

/**
 * A habit of a baby in a class ("checkinid", "HABIT_TEMPLATEID", "HABIT_TASKID", "babyid",
 * "BABY_NAME", ...), shown by HabitDetailPresenter: the habit, its days, who joined, the posts
 * about it and the button to join or check off today. The title bar's action shares the habit's
 * card (HabitSharePanel).
 */
public class HabitInfoDetailActivity extends SimpleTitleActivity implements HabitDetailView {

    /**
     * Created only in processBiz; the click, refresh and event handlers all call it, so they rely
     * on processBiz having already run.
     */
    private HabitDetailActions presenter;
    private HabitSharePanel sharePanel;
    private RefreshListView listView;
    private View loadingView;
    private View failView;
    private Button actionButton;
    private ImageView bannerView;
    private TextView nameView;
    private TextView pushTimeView;
    private TextView joinView;
    private TextView dayView;
    private TextView articleView;
    private TextView tomorrowView;
    private HabitDailyView dailyView;
    private SerialAvatorView avatarView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_habit_detail);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.habit_title);
        setAction(getString(R.string.share));
        listView = mFindViewById(R.id.habit_detail_list);
        listView.setPullLoadEnable(true);
        loadingView = findViewById(R.id.habit_detail_loading);
        failView = findViewById(R.id.habit_detail_fail);
        actionButton = mFindViewById(R.id.habit_detail_button);
        // Inflated against listView with attachToRoot false, so it gets layout params that suit
        // the list without being added yet.
        View header = getLayoutInflater().inflate(R.layout.activity_habit_detail_header, listView, false);
        bannerView = mFindViewById(header, R.id.habit_detail_banner);
        nameView = mFindViewById(header, R.id.habit_detail_name);
        pushTimeView = mFindViewById(header, R.id.habit_detail_push_time);
        joinView = mFindViewById(header, R.id.habit_detail_join_children);
        dayView = mFindViewById(header, R.id.habit_detail_day_info);
        articleView = mFindViewById(header, R.id.habit_detail_daily_article);
        tomorrowView = mFindViewById(header, R.id.habit_detail_tomorrow);
        dailyView = mFindViewById(header, R.id.habit_detail_daily);
        avatarView = mFindViewById(header, R.id.habit_detail_avatars);
        // The header's instruction, topic and article views share onClick with the action button
        // and the fail view.
        header.findViewById(R.id.habit_detail_instructions).setOnClickListener(this);
        header.findViewById(R.id.habit_detail_topics).setOnClickListener(this);
        articleView.setOnClickListener(this);
        // Added as a non-selectable header, so it is not reported as a list item to the
        // presenter's item listener.
        listView.addHeaderView(header, null, false);
        // An empty list until the posts come, so the header is laid out (the avatars need its width).
        listView.setAdapter(new HabitDetailListAdapter(this, null));
        // The share cards are laid out (unseen) under the content, so they can be drawn to pictures.
        sharePanel = new HabitSharePanel(this);
        sharePanel.getRootLayout().setVisibility(View.INVISIBLE);
        ((ViewGroup) findViewById(R.id.habit_detail_root)).addView(sharePanel.getRootLayout(), 0);
    }

    @Override
    protected void setListener() {
        actionButton.setOnClickListener(this);
        failView.setOnClickListener(this);
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads the whole detail; a pull-up calls refreshPosts.
                presenter.reload();
            }

            @Override
            public void onLoadMore() {
                presenter.refreshPosts();
            }
        });
    }

    @Override
    protected void processBiz() {
        presenter = new HabitDetailPresenter(this, this);
        // The presenter gets the views it fills directly, and it is also the list's item click
        // listener.
        presenter.bindViews(listView, dailyView, avatarView);
        listView.setOnItemClickListener(presenter);
        // loadDetail comes last, after the presenter has its views and the list its listener.
        presenter.loadDetail();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.habit_detail_button) {
            presenter.joinHabit();
        } else if (id == R.id.habit_detail_fail) {
            presenter.reload();
        } else if (id == R.id.habit_detail_daily_article) {
            presenter.openDaily();
        } else if (id == R.id.habit_detail_instructions) {
            presenter.openInstructions();
        } else if (id == R.id.habit_detail_topics) {
            presenter.openPlateList();
        } else {
            // Any other view's click goes to SimpleTitleActivity.
            super.onClick(v);
        }
    }

    @Override
    protected void onAction() {
        // The panel shares whatever setDialogData last gave it.
        sharePanel.showShareDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of flows the share panel started are passed to it after the base handling.
        sharePanel.onActivityResult(requestCode, resultCode, data);
    }

    /** A habit was joined or a day checked off: the detail loads again. */
    public void onEventMainThread(HabitListRefreshEvent event) {
        // HabitAnimationActivity posts this event after a successful check-off.
        presenter.reload();
    }

    @Override
    public void showFailed() {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showList(HabitItemList items) {
        // HabitItemList replaces the placeholder adapter set in findViewById.
        listView.setAdapter(items);
    }

    @Override
    public void showDayInfo(int day, boolean completed) {
        String text = getString(R.string.habit_day, day);
        dayView.setText(completed ? text + " · " + getString(R.string.habit_info_today_done) : text);
    }

    @Override
    public void showLoadingView() {
        failView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showJoinChildren(String babyName, int babyCount) {
        // habit_joined takes the count first and the baby's name second.
        joinView.setText(getString(R.string.habit_joined, babyCount, babyName));
    }

    @Override
    public void enableButton(String dates) {
        // Enabled or disabled, the button shows the text the presenter passes as dates.
        actionButton.setEnabled(true);
        actionButton.setText(dates);
    }

    @Override
    public void disbleButton(String dates) {
        actionButton.setEnabled(false);
        actionButton.setText(dates);
    }

    /** The habit, its banner and push time, then the day's article and what comes tomorrow. */
    @Override
    public void showInfo(String habitName, String desc, String desc_info, String publish, String share_pic,
            String share_text, String themeColor) {
        // desc is loaded as the banner picture, desc_info fills the push time, and themeColor is
        // shown as the tomorrow text.
        setTitleText(habitName);
        nameView.setText(habitName);
        ImageLoader.displayImage(this, desc, bannerView);
        pushTimeView.setText(desc_info);
        // A null share_text leaves publish alone; otherwise share_text follows on its own line.
        articleView.setText(share_text == null ? publish : publish + "\n" + share_text);
        tomorrowView.setText(themeColor);
    }

    @Override
    public void showThemeColor(String themeColor) {
        // Same 0xff88dd7d fallback as HabitAnimationActivity's finish button.
        actionButton.setBackgroundColor(ParseUtil.parseColor(themeColor, 0xff88dd7d));
    }

    /** 0: the detail came, 1: a page of posts came. */
    @Override
    public void stopLoadingView(int visibility) {
        // Any value other than 0 stops the load-more state, not only 1.
        if (visibility == 0) {
            loadingView.setVisibility(View.GONE);
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void setDialogData(HabitInfoDetailBean bean, String id, int contiun, boolean badge) {
        // Passed straight to the share panel, whose dialog onAction shows.
        sharePanel.setData(bean, id, contiun, badge);
    }

    /** The first habit opened tells how habits work, once. */
    @Override
    public void showGuideActivity() {
        if (!SharedPrefs.getBoolean("habit_guide_shown", false)) {
            // The flag is stored before the dialog shows, so closing it by any means still counts
            // as shown.
            SharedPrefs.putBoolean("habit_guide_shown", true);
            DialogUtil.showTipDialog(this, getString(R.string.habit_guide), getString(R.string.btn_ok), null, null);
        }
    }
}
