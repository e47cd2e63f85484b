/*
 * Shows a lesson web page, extending the shared web view screen with JavaScript bridge methods
 * that open dialogs and the course catalog. The baby, course and check-in ids come from the intent
 * and are passed on to the catalog and to any new lesson page. Each bridge method that touches
 * views first moves itself onto the main thread, because WebView calls bridge methods on a
 * background thread. The flower and join-course dialogs post LessonRefreshEvent, so an open
 * LessonCatalogActivity reloads its progress.
 */
package com.ralvodor.module.habit.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvodor.R;
import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.event.LessonRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.RoundedCornerLinearLayout_3;

public class LessonWebActivity extends WebviewAct {

    private String babyid;
    private String courseid;
    private String checkinid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babyid = getIntent().getStringExtra("babyid");
        courseid = getIntent().getStringExtra("courseid");
        checkinid = getIntent().getStringExtra("checkinid");
    }

    public void onEvent(HabitListRefreshEvent event) {
        // A HabitListRefreshEvent reloads the current page from weburl, a field of the base
        // screen.
        webView.loadUrl(weburl);
    }

    /**
     * 领取红花弹窗
     * @param plateId 话题id
     */
    @JavascriptInterface
    public void showRedFlower(final String plateId) {
        // When called off the main thread, the method re-posts itself with runOnUiThread and
        // returns; the second call then passes this check and builds the dialog.
        if (Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(() -> showRedFlower(plateId)); return; }
        // The refresh is posted as soon as the dialog is requested, before the user taps anything.
        EventBus.post(new LessonRefreshEvent());
        View view = getLayoutInflater().inflate(R.layout.layout_red_flower, null);
        final Dialog dialog = DialogUtil.showCustomDialog(this, view);
        FrameLayout close = (FrameLayout) view.findViewById(R.id.btn_close);
        RoundButton share = (RoundButton) view.findViewById(R.id.btn_share);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Share closes the dialog and opens the topic list for the plateId the page
                // passed.
                IntentUtil.startActivity(LessonWebActivity.this, new Intent(LessonWebActivity.this,
                        HuatiListActivity.class).putExtra("plate_id", plateId));
            }
        });
    }

    /**
     * 参加课程提示弹出弹窗
     */
    @JavascriptInterface
    public void showJoinTheCourse(final String courseId) {
        if (Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(() -> showJoinTheCourse(courseId)); return; }
        EventBus.post(new LessonRefreshEvent());
        View view = getLayoutInflater().inflate(R.layout.layout_join_the_course, null);
        final Dialog dialog = DialogUtil.showCustomDialog(this, view);
        RoundedCornerLinearLayout_3 roundedLayout =
                view.findViewById(R.id.ly_rounded);
        RoundButton btnStudy = view.findViewById(R.id.btn_go_to_study);
        RelativeLayout layoutCover = view.findViewById(R.id.layout_cover);
        // The corners get an 8 dp radius, converted to pixels.
        roundedLayout.setRectRadius(DensityUtil.dip2px(this, 8));

        btnStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                intentLessonCatalogActivity(courseId);
            }
        });
        layoutCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Tracking runs on every dismissal, including the one the study button makes before it
        // opens the catalog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventTracker2.getInstance();
                EventTracker2.trackEvent(LessonWebActivity.this, LessonWebActivity.this.getString(R.string.event_course_prompt_close));
            }
        });
    }

    @JavascriptInterface
    public void showCourseCatalogue(String courseId) {
        if (Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(() -> showCourseCatalogue(courseId)); return; }
        intentLessonCatalogActivity(courseId);
    }

    @Override
    @JavascriptInterface
    public void newWebview(final String url, final String title) {
        // The presenter is notified on the calling thread; only starting the new activity is moved
        // to the main thread.
        mWebViewPresenter.onOpenNewWebview();
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent weburl = new Intent(LessonWebActivity.this, LessonWebActivity.class);
                weburl.putExtra("weburl", url);
                // The new page gets the raw URL with encoded set to false and zoom on. It carries
                // babyid and checkinid but no courseid, so the catalog opened from that page
                // depends on a courseId the page supplies.
                weburl.putExtra("encoded", false);
                weburl.putExtra("zoomenable", true);
                weburl.putExtra("title", title);
                weburl.putExtra("babyid", babyid);
                weburl.putExtra("checkinid", checkinid);
                IntentUtil.startActivity(LessonWebActivity.this, weburl);
            }
        });
    }

    private void intentLessonCatalogActivity(String courseId) {
        // 可能不传courseId
        courseId = TextUtils.isEmpty(courseId) ? getIntent().getStringExtra("courseid") : courseId;
        // With no courseId from the page, the id this screen was opened with is used; if both are
        // empty, this screen closes instead of opening a catalog.
        if (!TextUtils.isEmpty(courseId)) {
            startActivity(new Intent().setClass(this, LessonCatalogActivity.class)
                    .putExtra("courseid", courseId)
                    .putExtra("checkinid", checkinid)
                    .putExtra("babyid", babyid));
        } else {
            finish();
        }
    }
}
