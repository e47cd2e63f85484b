/*
 * Shows a habit's daily animation in a JavaScript-enabled WebView and, when the finish button is
 * tapped, reports the subtask as done through HabitSubtaskApi. processBiz starts a monotonic
 * clock, and the click turns the time since then into whole seconds for the request. A successful
 * answer shows a toast, posts HabitListRefreshEvent, which HabitInfoDetailActivity answers by
 * reloading, and closes the screen. Any other outcome re-enables the button so the user can try
 * again.
 */
package com.ralvodor.module.habit.activity;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.habit.model.HabitSubtaskApi;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;

/**
 * Today's part of a habit: its animation page ("weburl", reading the habit's "habitJsonData"
 * through the page bridge), and the button that checks the day's subtask off
 * ("HABIT_SUBTASKID" of "checkinid" and "babyid", with the seconds spent here). "hideBar" hides
 * the title bar; the button takes the habit's colour ("habitColorString").
 */
public class HabitAnimationActivity extends SimpleTitleActivity {

    private View finishButton;
    private long startTime;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_habit_animation);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.habit_title);
        if (getIntent().getBooleanExtra("hideBar", false)) {
            findViewById(R.id.navi_title_bar).setVisibility(View.GONE);
        }
        finishButton = findViewById(R.id.habit_anim_finish);
        // ParseUtil.parseColor is given 0xff88dd7d as its fallback, the same one
        // HabitInfoDetailActivity's button uses.
        finishButton.setBackgroundColor(ParseUtil.parseColor(getIntent().getStringExtra("habitColorString"), 0xff88dd7d));
        WebView webView = mFindViewById(R.id.habit_anim_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            // The annotation is what exposes getHabitData to the page's scripts on API 17 and
            // later. The page gets the raw habitJsonData extra, or null when there is none.
            @JavascriptInterface
            public String getHabitData() {
                return getIntent().getStringExtra("habitJsonData");
            }
        }, WebviewAct.BEILIAO);
        String url = getIntent().getStringExtra("weburl");
        // With no weburl the page stays blank, but the finish button still works.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void setListener() {
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // elapsedRealtime is not moved by changes to the wall clock, so the measured time cannot
        // go negative.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.habit_anim_finish) {
            super.onClick(v);
            return;
        }
        // Disabled at once so a second tap cannot send a second check-off while this one is in
        // flight.
        finishButton.setEnabled(false);
        // Integer division drops the remainder: 95,800 ms spent gives 95 seconds.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // The check-off shares no card, so the api is given no share view.
        new HabitSubtaskApi(null).finishSubtask(getIntent().getStringExtra("checkinid"),
                getIntent().getIntExtra("HABIT_SUBTASKID", 0), getIntent().getStringExtra("babyid"), seconds,
                new HttpCallback2() {
                    @Override
                    public void onSuccess(int requestId, String response) {
                        BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                        if (result != null && result.isSuccess()) {
                            ToastUtil.show(HabitAnimationActivity.this, R.string.habit_checked);
                            EventBus.post(new HabitListRefreshEvent());
                            finish();
                            return;
                        }
                        // An unsuccessful or unparsable answer keeps the screen open; its errmsg
                        // is shown only when present.
                        finishButton.setEnabled(true);
                        if (result != null && !TextUtils.isEmpty(result.errmsg)) {
                            ToastUtil.show(HabitAnimationActivity.this, result.errmsg);
                        }
                    }

                    @Override
                    public void onFailure(int requestId, Throwable error) {
                        finishButton.setEnabled(true);
                        ToastUtil.show(HabitAnimationActivity.this, R.string.connect_failuer_toast);
                    }
                });
    }
}
