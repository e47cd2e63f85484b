/*
 * Drives a habit detail screen from identifiers carried by the launching Intent. loadDetail
 * fetches the detail JSON, and renderDetail merges it into the fields, fills the view and helpers,
 * picks the action button and restarts paging of community posts. loadPosts appends those posts to
 * a list shared with the list adapter. joinHabit either draws the habit for the baby, patches the
 * cached detail and calls itself again, or opens the animation screen for today's subtask.
 * bindViews must run before a detail is rendered, because renderDetail uses the two helpers it
 * creates.
 */
package com.ralvodor.module.habit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.bean.HabitInfoDetailBean;
import com.ralvodor.bean.HabitV1ListParseBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.habit.activity.HabitAnimationActivity;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.module.habit.view.HabitDailyView;
import com.ralvodor.module.habit.view.SerialAvatorView;
import com.ralvodor.parseBean.HabitDrawParseBean;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

public class HabitDetailPresenter implements HabitDetailActions {

    /**
     * Next page to request; renderDetail resets it to 1 and each accepted page response advances
     * it by one.
     */
    private int postPage = 1; //帖子列表从第一页开始加载
    /**
     * Starts from the HABIT_STATE extra (2 when absent) and is rewritten by renderDetail;
     * joinHabit draws a habit only while it is 0 and joined is false.
     */
    private int habitState; // 0，未参与，1，已参与，2，参与进行中
    /**
     * Taken from the Intent first; renderDetail replaces the three names only when the response
     * has non-empty values, and replaces babyId, the two URLs, plateId and communityTags on every
     * render.
     */
    private String templateId, checkinId, taskId, className, kindergartenName, babyId,
            babyName, descUrl, articleUrl, communityTags = "", plateId;
    /**
     * Last parsed detail response; joinHabit edits it in place after a draw and renders it again.
     */
    private HabitInfoDetailBean detailBean;
    /**
     * Set after a successful draw so the recursive joinHabit call goes to the animation branch
     * even if habitState is still 0, for example when detailBean was null and no re-render ran.
     */
    private boolean joined; // 是否刚参与
    private Activity activity;
    private com.ralvodor.module.habit.view.HabitDetailView view;
    private com.ralvodor.module.habit.adapter.HabitDetailListAdapter listAdapter;
    private com.ralvodor.module.habit.adapter.HabitDailyAdapter dailyAdapter;
    private com.ralvodor.module.habit.helper.AvatarsHelper avatarAdapter;
    /**
     * Backs every HabitDetailListAdapter created here; it is cleared and refilled in place so the
     * current adapter sees each change.
     */
    private List<HabitInfoDetailBean.PostsBean> posts = new ArrayList<>();
    private com.ralvodor.module.habit.model.HabitApi model;

    public HabitDetailPresenter(Activity activity, com.ralvodor.module.habit.view.HabitDetailView view) {
        this.activity = activity;
        this.view = view;
        model = new com.ralvodor.module.habit.model.HabitApi();
        Intent intent = this.activity.getIntent();
        taskId = intent.getStringExtra("HABIT_TASKID");
        checkinId = intent.getStringExtra("checkinid");
        className = intent.getStringExtra("classname");
        kindergartenName = intent.getStringExtra("kindergartennametemp");
        babyId = intent.getStringExtra("babyid");
        babyName = intent.getStringExtra("BABY_NAME");
        templateId = intent.getStringExtra("HABIT_TEMPLATEID");
        // Missing string extras stay null, and loadDetail turns a null template or check-in id
        // into the failure view.
        habitState = intent.getIntExtra("HABIT_STATE", 2);
    }


    @Override
    public void bindViews(ListView listView, com.ralvodor.module.habit.view.ProgressStepView... extra) {
        // extra must hold a HabitDailyView at index 0 and a SerialAvatorView at index 1; fewer
        // elements or other types throw.
        dailyAdapter = new com.ralvodor.module.habit.adapter.HabitDailyAdapter((HabitDailyView) extra[0]);
        avatarAdapter = new com.ralvodor.module.habit.helper.AvatarsHelper((SerialAvatorView) extra[1]);

    }

    @Override
    public void loadDetail() {
        view.showLoadingView();
        // Without both ids no request is made and the failure view is shown.
        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(checkinId)) {
            // Argument 0 is used for the detail request and 1 for post pages.
            view.stopLoadingView(0);
            view.showFailed();
            return;
        }

        model.loadHabitDetail(false, checkinId, taskId, templateId, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String response) {
                view.stopLoadingView(0);
                // A null or info-less result is turned into the failure view by renderDetail.
                detailBean = JsonUtil.fromJson(response, HabitInfoDetailBean.class);
                renderDetail(detailBean);
            }

            @Override
            public void onFailure(int code, Throwable t) {
                view.stopLoadingView(0);
                view.showFailed();
            }
        });
    }


    private void renderDetail(HabitInfoDetailBean bean) {
        if (null == bean || null == bean.info) {
            view.showFailed();
            return;
        }

        HabitInfoDetailBean.InfoBean infoBean = bean.info;
        // Each name from the response replaces the intent value only when non-empty, so an empty
        // field keeps what the caller passed.
        if (!TextUtils.isEmpty(bean.classname)) {
            className = bean.classname;
        }

        if (!TextUtils.isEmpty(bean.kindergartenname)) {
            kindergartenName = bean.kindergartenname;
        }

        if (!TextUtils.isEmpty(bean.babyname)) {
            babyName = bean.babyname;
        }

        babyId = String.valueOf(bean.babyid);
        articleUrl = infoBean.article_url;
        descUrl = infoBean.desc_url;
        plateId = infoBean.plate_id;
        communityTags = infoBean.community_tags;
        // Each render (first load, pull-to-refresh, reload after a draw or check-off) starts the
        // posts again from page one.
        postPage = 1; posts.clear(); // 每次渲染从第一页重新加载帖子
        // A fresh adapter over the shared, now empty posts list is handed to the view on each
        // render.
        listAdapter = new com.ralvodor.module.habit.adapter.HabitDetailListAdapter(activity, posts);
        view.showList(listAdapter);
        loadPosts();
        dailyAdapter.setData(bean);
        avatarAdapter.setAvatars(bean.info.babys);
        view.showInfo(infoBean.name, infoBean.banner, infoBean.push_time, infoBean.article_title, infoBean.article_pic,
                infoBean.summary, infoBean.tomorrow_article);

        view.showJoinChildren(infoBean.name, infoBean.join_count);
        view.showThemeColor(infoBean.color);
        // The button depends on taskid and today's task: taskid 0 offers start and sets state 0; a
        // joined habit with no task for today is shown done and the state is left as is; a today
        // task with recordid 0 offers begin with the habit name and sets state 2; otherwise state
        // becomes 1 and the button is disabled, reading done on the last day and today-done before
        // it.
        HabitInfoDetailBean.TasksBean today = dailyAdapter.getTodayTask();
        if (infoBean.taskid == 0) {
            // 未参与
            view.enableButton(getStringRes(R.string.habit_info_start));
            habitState = 0;
        } else {
            if (null == today) {
                // 已完成
                view.disbleButton(activity.getString(R.string.habit_info_done));
            } else {
                // 参与中
                if (today.recordid == 0) {
                    view.enableButton(getFormattedStringRes(R.string.begin, infoBean.name));
                    habitState = 2;
                } else {
                    habitState = 1;
                    view.disbleButton(today.isLastDay()
                            ? activity.getString(R.string.habit_info_done)
                            : activity.getString(R.string.habit_info_today_done));
                }
            }
        }
        view.showGuideActivity();
        // The flag is true when there is no today task or today's task already has a record.
        view.showDayInfo(dailyAdapter.getDayInfo(), null == today || today.recordid != 0);

        view.setDialogData(bean, checkinId, dailyAdapter.getDayInfo(), null == today || today.recordid != 0);
    }

    /**
     * 加载帖子
     */
    private void loadPosts() {
        // Captured so the callback can compare it with postPage: if two calls both ask for page 2,
        // the first success raises postPage to 3 and the second response, still for page 2, is
        // dropped.
        final int page = postPage;
        model.loadHabitPage(false, page, communityTags, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String response) {
                HabitV1ListParseBean listParseBean = JsonUtil.fromJson(response, HabitV1ListParseBean.class);
                // A page asked before a reset, or asked twice, is not added again.
                if (null != listParseBean && listParseBean.isSuccess() && page == postPage) {
                    // 解析成功
                    postPage++;
                    // A successful response with null data still advances the page.
                    if (null != listParseBean.data) {
                        posts.addAll(listParseBean.data);
                    }

                }
                // Runs even when the response was rejected or failed to parse, so the list redraws
                // from the current posts.
                listAdapter.notifyDataSetChanged();
                view.stopLoadingView(1);
            }

            @Override
            public void onFailure(int code, Throwable t) {
                // postPage is left as is, so the next refreshPosts asks for the same page again.
                view.stopLoadingView(1);
            }
        });
    }


    @Override
    public void refreshPosts() {
        // Asks for the page after those already added, not page one; only renderDetail restarts
        // from page one.
        loadPosts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void reload() {
        view.showLoadingView();
        loadDetail();
    }

    @Override
    public void joinHabit() {
        if (habitState == 0 && !joined) {
            // 抽取习惯
            EventTracker2.getInstance();
            EventTracker2.trackEvent(activity, getStringRes(R.string.event_Find_habitBanner_Details_star));
            EventTracker2.getInstance();
            EventTracker2.trackEvent(activity, getStringRes(R.string.event_habit_NotStarted_participate));
            model.drawHabit(templateId, babyId, new HttpCallback2() {
                @Override
                public void onSuccess(int code, String response) {
                    HabitDrawParseBean drawBean = JsonUtil.fromJson(response, HabitDrawParseBean.class);
                    // Any parsed response counts as a successful draw; the detail is patched and
                    // re-rendered before the animation is opened.
                    if (null != drawBean) {
                        joined = true;
                        EventBus.post(new HabitListRefreshEvent());
                        // 仅处理taskid、taskids更新
                        if (null != detailBean && null != detailBean.info) {
                            // The drawn task is appended as today's first task, so renderDetail
                            // sees a non-zero taskid and the button leaves the start state.
                            detailBean.info.taskid = drawBean.taskid;
                            if (null == detailBean.tasks) {
                                detailBean.tasks = new ArrayList<>();
                            }
                            HabitInfoDetailBean.TasksBean _task = new HabitInfoDetailBean.TasksBean();
                            _task.taskid = drawBean.taskid;
                            _task.subtaskid = drawBean.subtaskid;
                            _task.today = 1;
                            _task.order = 1;
                            detailBean.tasks.add(_task);
                            renderDetail(detailBean);

                        }

                        taskId = String.valueOf(drawBean.taskid);
                        // With joined now true, this call takes the else branch and opens the
                        // animation for the drawn subtask.
                        joinHabit();
                    }
                }
            });
        } else {
            // 已抽取了或进行中
            if (null == detailBean || null == detailBean.info) {
                // Without a loaded detail there is nothing to open, so the call only logs.
                LogUtil.debug("出现异常 habitInfoDetailBean=" + detailBean);
                return;
            }
            // Stays 0 when no task is marked today == 1; otherwise the first marked task is used.
            int subtaskid = 0;
            if (null != detailBean.tasks) {
                for (HabitInfoDetailBean.TasksBean task : detailBean.tasks) {
                    if (1 == task.today) {
                        subtaskid = task.subtaskid;
                        break;
                    }
                }
            }

            // The animation screen needs an anim_url and at least one audio entry; otherwise a
            // load-failure toast is shown and nothing opens.
            if (TextUtils.isEmpty(detailBean.info.anim_url)
                    || null == detailBean.info.audios
                    || detailBean.info.audios.isEmpty()) {
                ToastUtil.show(activity, activity.getString(R.string.habit_detail_load_fail));
                return;
            }

            // CATEGORY is passed through from this screen's own Intent, while the template id
            // comes from the response rather than from the field.
            IntentUtil.startActivity(activity, new Intent(activity, HabitAnimationActivity.class)
                    .putExtra("hideBar", true)
                    .putExtra("weburl", detailBean.info.anim_url)
                    .putExtra("encoded", false)
                    .putExtra("habitJsonData", detailBean.info.getAnimJsonData())
                    .putExtra("habitColorString", detailBean.info.color)
                    .putExtra("CATEGORY", activity.getIntent().getStringExtra("CATEGORY"))
                    .putExtra("HABIT_SUBTASKID", subtaskid)
                    .putExtra("HABIT_TEMPLATEID", detailBean.info.templateid)
                    .putExtra("checkinid", checkinId)
                    .putExtra("babyid", babyId));
            EventTracker2.getInstance();
            EventTracker2.trackEvent(activity, getStringRes(R.string.event_habit_star));

        }
    }

    @Override
    public void openPlateList() {
        // Only a null plateId blocks opening; an empty string still opens the topic list.
        if (null != plateId) {
            Intent i = new Intent(activity, HuatiListActivity.class);
            i.putExtra("plate_id", plateId);
            IntentUtil.startActivity(activity, i);
            EventTracker2.getInstance();
            EventTracker2.trackEvent(activity, getStringRes(R.string.event_habit_more));
        }
    }

    @Override
    public void openInstructions() {
        // This and openDaily do nothing, and record no event, when their URL is empty.
        if (!TextUtils.isEmpty(descUrl)) {
            UrlRouter.open(activity, descUrl);
            EventTracker2.getInstance();
            EventTracker2.trackEvent(activity, getStringRes(R.string.event_habit_habit_instructions));
        }
    }

    @Override
    public void openDaily() {
        if (!TextUtils.isEmpty(articleUrl)) {
            UrlRouter.open(activity, articleUrl);
            EventTracker2.getInstance();
            EventTracker2.trackEvent(activity, getStringRes(R.string.event_habit_daily));
        }
    }


    private void releaseResources() {
    }

    private String getStringRes(int resId) {
        // Returns an empty string instead of the resource when activity is null.
        return null != activity ? activity.getResources().getString(resId) : "";
    }

    private String getFormattedStringRes(int resId, Object... args) {
        // Formats the resource with args, e.g. R.string.begin with the habit name for the begin
        // button, and also returns an empty string when activity is null.
        return null != activity ? activity.getResources().getString(resId, args) : "";
    }


}
