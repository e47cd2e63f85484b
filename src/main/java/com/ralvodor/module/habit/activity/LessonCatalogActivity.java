/*
 * Shows one course's unit catalog for a baby. A header holds the cover banner, the course name,
 * the finished and total unit counts and a progress bar; below it are the units and a button that
 * leads to the course's topic list. processBiz reads the course, baby and check-in ids, builds the
 * presenter and calls loadData, which shows a loading state and asks the presenter for the
 * catalog. The presenter answers through showList or showFail. Tapping a unit opens
 * LessonWebActivity with that unit's detail URL, and a LessonRefreshEvent makes the catalog load
 * again.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.activity.base.FrameListActivity;
import com.ralvodor.bean.HabitLessonCatalogBean;
import com.ralvodor.list.BaseViewHolder;
import com.ralvodor.list.HabitItemList;
import com.ralvodor.event.LessonRefreshEvent;
import com.ralvodor.module.habit.contract.LessonCatalogContract;
import com.ralvodor.module.habit.presenter.LessonCatalogPresenter;
import com.ralvodor.module.habit.view.HabitProgress;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.RatioUtils;
import com.ralvodor.util.IntentUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class LessonCatalogActivity extends FrameListActivity implements LessonCatalogContract.CatalogView {

    private ImageView banner;
    private TextView lessonName;
    private TextView progressDone;
    private TextView progressTotal;
    private HabitProgress habitProgress;
    private LinearLayout moreButton;

    /**
     * Course, baby and check-in ids from the intent; every catalog load and every page opened from
     * here passes them on.
     */
    private String courseId;
    private String babyId;
    private String checkinId;
    private LessonCatalogPresenter presenter;

    @Override
    protected HabitItemList createAdapter() {
        // The list's items must be HabitLessonCatalogBean.UnitInfo, because bindView casts each
        // one; showList supplies bean.units.
        return new HabitItemList(this, null) {
            @Override
            public BaseViewHolder createViewHolder(View view) {
                return newHolder(view);
            }

            @Override
            public void bindView(int position, View view, BaseViewHolder holder, Object item) {
                bindUnit(position, view, (UnitViewHolder) holder, (HabitLessonCatalogBean.UnitInfo) item);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_lesson_catalog;
            }

            public UnitViewHolder newHolder(View view) {
                return new UnitViewHolder(view);
            }

            public void bindUnit(int position, View view, UnitViewHolder holder,
                          final HabitLessonCatalogBean.UnitInfo unit) {
                holder.numView.setText(unit.sequenceId);
                holder.nameView.setText(unit.name);
                // INVISIBLE rather than GONE keeps the status slot's space, so rows line up
                // whether or not a unit is done.
                holder.statusView.setVisibility(unit.isDone() ? View.VISIBLE : View.INVISIBLE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The presenter is told whether a finished or an unfinished unit was
                        // tapped, and the web page opens in both cases.
                        if (unit.isDone()) {
                            presenter.onFinishedUnitClick();
                        } else {
                            presenter.onUnfinishedUnitClick();
                        }
                        // unit.detailUrl becomes the weburl extra, and the three ids let
                        // LessonWebActivity reopen this catalog for the same course.
                        Intent intent = new Intent()
                                .setClass(v.getContext(), LessonWebActivity.class)
                                .putExtra("courseid", courseId)
                                .putExtra("babyid", babyId)
                                .putExtra("checkinid", checkinId)
                                .putExtra("weburl", unit.detailUrl);
                        IntentUtil.startActivity(v.getContext(), intent);
                    }
                });
            }
        };
    }

    /**
     * Handler for LessonRefreshEvent, which LessonWebActivity posts when it shows its flower or
     * join-course dialog. It reloads without the loading state that loadData shows.
     */
    public void onEvent(LessonRefreshEvent event) {
        presenter.loadCatalog(courseId, babyId, checkinId);
    }

    class UnitViewHolder extends BaseViewHolder {
        TextView numView;
        TextView nameView;
        TextView statusView;

        public UnitViewHolder(View view) {
            super();
            numView = (TextView) view.findViewById(R.id.tv_num);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            statusView = (TextView) view.findViewById(R.id.tv_status);
        }
    }

    @Override
    protected android.view.View.OnClickListener createButtonClickListener(Button button) {
        // No button click listener is given to the base list screen.
        return null;
    }

    @Override
    protected void loadData() {
        // The loading state is shown, and the content and more button stay hidden until showList
        // or showFail answers; showFail's retry comes back here.
        rootLayout.showLoading();
        rootLayout.hideContent();
        moreButton.setVisibility(View.GONE);
        presenter.loadCatalog(courseId, babyId, checkinId);
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_catalog;
    }

    @Override
    protected void findViewById() {
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.titleView.setText(R.string.lessen_catalog);
        // Pull refresh and load-more are turned off and the built-in footer is removed, since the
        // catalog arrives in one response and loadMore does nothing.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.removeFooterView(listView.getListViewFooter());
        listView.setVerticalScrollBarEnabled(false);
        // 底部留白
        View tempFooter = new View(this);
        AbsListView.LayoutParams footerLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // The spacer is 39 dp tall, converted to pixels for this screen's density.
        footerLp.height = DensityUtil.dip2px(this, 39);
        tempFooter.setLayoutParams(footerLp);
        listView.addFooterView(tempFooter);
        // more participate button
        moreButton = (LinearLayout) findViewById(R.id.btn_more);
        // The list is laid out above the more button, so the button never covers the last rows.
        RelativeLayout.LayoutParams listViewLp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        listViewLp.addRule(RelativeLayout.ABOVE, moreButton.getId());

        // header view
        initHeader();
    }

    private void initHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.layout_lesson_info, listView, false);
        banner = (ImageView) headerView.findViewById(R.id.iv_banner);
        lessonName = (TextView) headerView.findViewById(R.id.tv_lesson_name);
        progressDone = (TextView) headerView.findViewById(R.id.tv_progress_done);
        progressTotal = (TextView) headerView.findViewById(R.id.tv_progress_total);
        habitProgress = (HabitProgress) headerView.findViewById(R.id.habitProgress);
        habitProgress.setBorderWidth(0);
        // The header is added as the list's first row, so it scrolls with the units.
        listView.addHeaderView(headerView);
    }

    @Override
    protected void setListener() {
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBannerClick();
                presenter.openCourse(LessonCatalogActivity.this, courseId, babyId, checkinId);
            }
        });
    }

    @Override
    protected void processBiz() {
        courseId = getIntent().getStringExtra("courseid");
        babyId = getIntent().getStringExtra("babyid");
        checkinId = getIntent().getStringExtra("checkinid");
        // The presenter is created before loadData, which calls it.
        presenter = new LessonCatalogPresenter(this, this);
        loadData();
        presenter.start();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void showList(final HabitLessonCatalogBean bean) {
        rootLayout.hideLoading();
        rootLayout.showContent();
        moreButton.setVisibility(View.VISIBLE);

        // header view
        Glide.with(this).load(bean.cover).apply(RequestOptions.placeholderOf(R.color._f8f8f8)).into(banner);
        lessonName.setText(bean.name);
        progressDone.setText(String.valueOf(bean.finishedUnit));
        progressTotal.setText(String.valueOf(bean.totalUnit));
        // The bar shows finished over total units as computed by RatioUtils, drawn in the two
        // given colors.
        habitProgress.setProgressAndColors(RatioUtils.ratio(bean.finishedUnit, bean.totalUnit),
                getColorById(R.color._87DA77), getColorById(R.color._F2F2F2));
        adapter.setData(bean.units);

        // The click listener is set again on each successful load, so it uses the latest bean's
        // plate id, passed to the topic list as a string extra.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMoreClick();
                Intent intent = new Intent();
                intent.putExtra("plate_id", String.valueOf(bean.plateId));
                intent.setClass(v.getContext(), HuatiListActivity.class);
                IntentUtil.startActivity(v.getContext(), intent);
            }
        });
    }

    @Override
    public void showFail() {
        rootLayout.showRetry(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                // Retry repeats the full load, loading state included.
                loadData();
            }
        });
    }
}
