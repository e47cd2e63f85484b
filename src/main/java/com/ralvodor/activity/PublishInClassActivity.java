/*
 * Runs a compose screen that posts text, images or one video to a class timeline or to a community
 * plate. processBiz reads the intent extras to pick the title and style code, then restores any
 * media selection and draft, and starts a timer that saves the draft every ten seconds. When the
 * commit button is pressed, the request passes through commitPublish, prepareAndUpload,
 * sendPublish and upLoadServer. Text-only posts go straight to HttpManager, and
 * PublishRequestCallback handles the reply. Posts with media are handed to PublishService as a
 * ChatdetailPublish, and the screen then finishes. The flags autoSaveDraft and submitted decide
 * what onDestroy keeps and what it deletes.
 */
package com.ralvodor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.R;
import com.ralvodor.adapter.MediaGridAdapter;
import com.ralvodor.adapter.ExpressionPagerAdapter;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.event.ReloadEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaSelectImageActivity;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.mediathum.MediaManager;
import com.ralvodor.parseBean.RewardOpenAppParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.CompressConfig;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.util.DraftUtil;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;
import com.ralvodor.view.TextFont;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import base.app.util.SharedPrefs;
import base.app.util.NetworkUtil;

/**
 * Handles clicks for the cancel, commit, tool-change and expression views itself; clicks on media
 * grid cells go to MediaItemClickListener instead.
 */
public class PublishInClassActivity extends FrameBaseActivity implements
		View.OnClickListener {

	/**
	 * Opaque ARGB text colors for the commit button: grey while commitEnabled is false, black
	 * while it is true. The button stays clickable either way, and commitPublish checks
	 * commitEnabled itself.
	 */
	private final static int colorDisabled = 0xffb4b5b6;
	private final static int colorBlack = 0xff000000;

	// 标题（标题发布内容）
	private TextView titleView;
	/**
	 * Its label is changed to the "previous" string only when checkinIds is set and the view is a
	 * TextView.
	 */
	private View leftCancelView;

	private Button commitButton;

	private EditText contentEdit;

	// 表情ViewPager
	private ViewPager expressionPager;
	/**
	 * Shared ExpressionUtil instance; the same singleton also writes draft text back into
	 * contentEdit in loadDraft.
	 */
	private ExpressionUtil expressionUtil;
	private ExpressionPagerAdapter expressionAdapter;
	/**
	 * Holds the page indicator dots that createIndicators rebuilds.
	 */
	private LinearLayout pointsLayout;

	// 是否可以提交
	private boolean commitEnabled = false;

	// 图片SelectImageGridView
	private GridView mediaGrid;

	/**
	 * Created lazily by the first refreshMediaGrid call and reused after that.
	 */
	private MediaGridAdapter mediaAdapter;

	// 发布只能选取的数量
	private int maxImageCount = 50;

	private int publishMode = 1;

	/**
	 * Container shown for panel modes 1 and 2 and hidden for mode 0.
	 */
	private View exchangeLayout;

	// 工具栏切换
	private View toolChangeView;
	/**
	 * 0 means no panel and the keyboard hidden, 1 means the keyboard over the text, 2 means the
	 * expression pager. Only switchPanel assigns it.
	 */
	private int panelMode = 0;

	// 表情
	private TextFont expressionButton;

	/**
	 * Runs saveDraftAuto on the Timer's own thread, which is why saveDraftAuto copies
	 * selectedImages inside a synchronized block.
	 */
	private Timer draftTimer;// 自动保存草稿timer

	/**
	 * Copies timeline, class and school fields from checkinBean into publishData. publishData and
	 * checkinBean must both be non-null; processBiz creates publishData before calling this.
	 */
	private void fillCheckinInfo() {

		publishData.timelineid = checkinBean.timelineid;
		// checkinid prefers checkinIds when it is set, while pCheckinid below always keeps the
		// bean's own id.
		publishData.checkinid = checkinIds != null ? checkinIds
				: checkinBean.checkinid;
		publishData.classname = checkinBean.classname;
		publishData.schoolname = checkinBean.kindergartennametemp;
		publishData.classid = checkinBean.classid;
		publishData.pCheckinid = checkinBean.checkinid;

	}

	/**
	 * Stores the publish as JSON in SharedPrefs under OUTBOX_DETAIL_KEY plus an index, then starts
	 * PublishService with sendnow set to false.
	 */
	private void saveToOutBox2(ChatdetailPublish chatdetailPublish) {

		LogUtil.debug("saveToOutBox()", "publishIdFromOutBox=" + publishIdFromOutBox
				+ ",chatdetailPublish=" + chatdetailPublish, new Object[0]);

		// save to shared preferences
		String json = gson.toJson(chatdetailPublish);

		// New entries are appended: the count is incremented first and used as the key suffix. For
		// example, a stored count of 2 writes suffix 3 and saves 3 as the new count.
		if (outBoxPublish == null) {
			int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
			count++;
			SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + count, json);
			SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, count);
		}else{
			// An existing outbox entry is overwritten at suffix publishIdFromOutBox + 1, so an id
			// of 2 rewrites the key with suffix 3, matching the 1-based suffixes used when
			// appending.
			SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + (publishIdFromOutBox+1), json);
		}

		// The service receives the bean and the outbox index through intent extras.
		Intent intent = new Intent(getApplicationContext(), PublishService.class);
		intent.putExtra("chatdetailPublish", chatdetailPublish);
		intent.putExtra("publishIdFromOutBox",	publishIdFromOutBox);
		intent.putExtra("sendnow", false);
		startService(intent);

	}

	/**
	 * Used only to serialize outbox entries; drafts are serialized with JsonUtil instead.
	 */
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.publish_in_class);
	}

	@Override
	protected void findViewById() {
		titleView = (TextView) findViewById(R.id.title_bar_center_text);
		leftCancelView = findViewById(R.id.navi_left_cancel);

		commitButton = (Button) findViewById(R.id.btn_commit);
		contentEdit = (EditText) findViewById(R.id.edit_content);

		expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
		pointsLayout = (LinearLayout) findViewById(R.id.lin_exp_points);

		// Caps typed content at 1000 characters. afterTextChanged shows a toast when the length
		// reaches exactly that cap.
		InputFilter[] f = new InputFilter[1];
		f[0] = new InputFilter.LengthFilter(1000);

		contentEdit.setFilters(f);

		mediaGrid = (GridView) findViewById(R.id.gv_media);

		exchangeLayout = findViewById(R.id.rel_exchange);
		toolChangeView = findViewById(R.id.rel_tool_change);
		expressionButton = (TextFont) findViewById(R.id.imgExpression);
		
		// Starts with the panel hidden, matching the initial panelMode of 0.
		exchangeLayout.setVisibility(View.GONE);
	}

	/**
	 * Null-safe check that at least one image or video is selected.
	 */
	private boolean hasSelectedImages() {
		return selectedImages != null && selectedImages.size() > 0;
	}

	/**
	 * 刷新中间的图片
	 */
	private void refreshMediaGrid() {
		// The adapter is bound to the grid once and given MediaItemClickListener so cell clicks
		// reach this activity.
		if (mediaAdapter == null) {
			mediaAdapter = new MediaGridAdapter(this,
					new MediaItemClickListener(), mediaGrid);
			mediaGrid.setAdapter(mediaAdapter);
		}

		// Change notifications are turned off so that clear and add do not each redraw the grid; a
		// single notifyDataSetChanged runs at the end.
		mediaAdapter.setNotifyOnChange(false);
		mediaAdapter.clear();

		// The null entry is the "add" cell, which routes clicks to openMediaSelect. It is placed
		// first unless the first selected item is a video. For example, [video] shows only the
		// video, while [img, img] shows the add cell plus two images. Only index 0 is checked.
		if (selectedImages.isEmpty() || !selectedImages.get(0).isVideo) {
			mediaAdapter.add(null);
		}

		mediaAdapter.addAll(selectedImages);
		mediaAdapter.notifyDataSetChanged();
	}

	/**
	 * Every call first hides the panel, the pager and the dots, then shows only what the requested
	 * mode needs.
	 */
	private void switchPanel(int type) {
		panelMode = type;
		exchangeLayout.setVisibility(View.GONE);
		expressionPager.setVisibility(View.GONE);
		pointsLayout.setVisibility(View.GONE);

		switch (type) {
		case 0: {
			hideKeyboard();
			break;
		}
		case 1: {
			exchangeLayout.setVisibility(View.VISIBLE);
			// expressionButton is a TextFont view, so these strings are glyphs that switch its
			// icon between the two panel states.
			expressionButton.setText("X");

			// The keyboard is requested 80 ms later on the layout's message queue, and only if the
			// edit box is still visible by then.
			exchangeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (contentEdit.getVisibility() == View.VISIBLE) {
						showKeyboard(contentEdit);
					}
				}
			}, 80);

			break;
		}
		case 2: {
			// The keyboard is hidden immediately, while the pager and its dots become visible 80
			// ms later.
			hideKeyboard();

			exchangeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					expressionPager.setVisibility(View.VISIBLE);
					pointsLayout.setVisibility(View.VISIBLE);
				}
			}, 80);

			exchangeLayout.setVisibility(View.VISIBLE);
			expressionButton.setText("h");
			break;
		}
		}
	}

	@Override
	protected void setListener() {
		leftCancelView.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		toolChangeView.setOnClickListener(this);
		expressionButton.setOnClickListener(this);

		// When a panel is open, Back closes it and consumes the event. In mode 0 it returns false,
		// so the key falls through to onBackPressed and handleBack(true).
		View.OnKeyListener contentKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && panelMode != 0) {
					switchPanel(0);
					result = true;
				}
				return result;
			}
		};

		final TextWatcher textChangeListener = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The commit state is recomputed on every edit; the toast below fires when the
				// text reaches the 1000-character filter limit.
				updateCommitState();
				LogUtil.debug("", "editable.length()=" + s.length(), new Object[0]);
				if (s.length() == 1000) {
					ToastUtil
							.show(getBaseContext(),
									getString(R.string.publish_has_intercepted));
				}
			}
		};

		View.OnTouchListener contentTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Touching the text opens mode 1 (keyboard). Returning false lets the EditText
					// still handle the touch for focus and cursor placement.
					switchPanel(1);
				}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		};

		contentEdit.setOnKeyListener(contentKeyListener);
		contentEdit.addTextChangedListener(textChangeListener);
		contentEdit.setOnTouchListener(contentTouchListener);
	}

	/**
	 * Text qualifies only while the edit box is visible, its trimmed length is 4 to 1000, and it
	 * is not made up solely of newlines. For example, "ab c" has a trimmed length of 4 and
	 * qualifies, while "  hi  " trims to 2 and does not. Either qualifying text or any selected
	 * media enables commit.
	 */
	private void updateCommitState() {
		boolean contentHasText = false;
		if (contentEdit.getVisibility() == View.VISIBLE) {
			int contentLen = contentEdit.getText().toString().trim().length();
			contentHasText = (contentLen >= 4 && contentLen <= 1000)
					&& !Pattern.matches("[\\n]*",
							contentEdit.getText().toString());
		}
		if (contentHasText || selectedImages.size() > 0) {
			commitButton.setTextColor(colorBlack);
			commitEnabled = true;
		} else {
			commitButton.setTextColor(colorDisabled);
			commitEnabled = false;
		}
	}

	@Override
	protected void processBiz() {

		getWindow().setBackgroundDrawableResource(R.color.background);

		// publishData must exist before fillCheckinInfo runs further down.
		publishData = new ChatdetailPublish();
		commitButton.setTextColor(colorDisabled);
		commitButton.setVisibility(View.VISIBLE);

		// 表情加载
		expressionUtil = ExpressionUtil.getInstance(this);
		ArrayList<ExpressionBean> list = expressionUtil.getExpressionList();

		// The expression list feeds the pager, and createIndicators receives the list size.
		expressionAdapter = new ExpressionPagerAdapter(this, list, 7);
		expressionAdapter.setEditText(contentEdit);
		expressionAdapter.setIndicator(expressionPager,
				createIndicators(list.size()));
		expressionPager.setAdapter(expressionAdapter);
		expressionPager.setCurrentItem(0);

		// PUBLISH_TYPE picks the title and publishStyle: TONGZHI gives "2", DONGTAI "1", KECHENG
		// "3" and CAIPU "4". Any other value leaves the title unchanged and publishStyle null.
		publishType = getIntent().getStringExtra("PUBLISH_TYPE");
		topicInfo = (TopicListParseBean.Info) getIntent().getParcelableExtra("COMMUNITY_INFO");

		// When the "checkin" extra is absent, checkinId stays "" and publishData keeps its default
		// checkin fields.
		checkinBean = getIntent().getParcelableExtra("checkin");
		if (checkinBean != null) {
			checkinId = checkinBean.checkinid;
			fillCheckinInfo();
		}
		LogUtil.debug("checkinids=" + checkinIds + ",detailType=" + publishType
				+ ",classCheckin=" + checkinBean);

		// This value is passed to the media picker as the selection maximum.
		maxImageCount = 50;
		if ("TYPE_TONGZHI".equals(publishType)) {
			titleView.setText(R.string.pop_tongzhi);
			publishStyle = "2";

		}
		if ("TYPE_DONGTAI".equals(publishType)) {
			titleView.setText(R.string.pop_dongtai);
			publishStyle = "1";
		}

		// 发布菜谱
		if ("TYPE_CAIPU".equals(publishType)) {
			titleView.setText(R.string.pop_caipu);
			publishStyle = "4";
		}

		// 发布课程
		if ("TYPE_KECHENG".equals(publishType)) {
			titleView.setText(R.string.pop_kecheng);
			publishStyle = "3";
		}

		// 统计
		if (checkinBean != null && !TextUtils.isEmpty(checkinBean.classid)) {

			// Analytics event recorded only when a class id is known.
			MobclickAgent.onEvent(PublishInClassActivity.this,
					"publish_begin_timeline", checkinBean.classid);
		}

		contentEdit.setVisibility(View.VISIBLE);

		// 标题
		leftCancelView.setVisibility(View.VISIBLE);
		if (checkinIds != null) {
			if (leftCancelView instanceof TextView) {
				((TextView) leftCancelView).setText(R.string.btn_pre);
			}
		}

		// Resets the shared MediaManager instance before this screen's selection is loaded.
		MediaManager.getInstance().reset();

		// Intent-supplied media is loaded first, so loadDraft appends draft images after it.
		// refreshAll then draws the combined list and sets the commit state.
		loadSelectedImages();

		loadDraft();

		refreshAll();

	}

	/**
	 * 启动自动保存草稿，并载入已有草稿
	 */
	private void loadDraft() {

		// Cancels any earlier timer so repeated calls do not stack autosave tasks.
		if (draftTimer != null) {
			draftTimer.cancel();
			draftTimer = null;
		}

		draftTimer = new Timer();

		// The first save runs after 3 s, then every 10 s until onDestroy cancels the timer.
		draftTimer.schedule(new TimerTask() {
			public void run() {
				saveDraftAuto();
			}
		}, 3000, 10000);

		String draftJson = getIntent().getStringExtra("draftJson");

		// Decides whether saveDraftAuto writes to the "video" draft slot or the "image" draft
		// slot. It is set well before the first timer run at 3 s.
		selectVideoOnly = getIntent().getStringExtra("INTENT_SELECT_VIDEO_ONLY") != null;

		PublishInClassDraftBean draftItem = JsonUtil.fromJson(draftJson,
				PublishInClassDraftBean.class);
		// A null result from fromJson means there is nothing to restore, and selectedImages is
		// left as loaded from the intent.
		if (draftItem == null) {
			LogUtil.debug("没有草稿信息");
		} else {
			ExpressionUtil
					.getInstance(PublishInClassActivity.this)
					.setText(contentEdit,
							draftItem.content);

			// Puts the cursor after the restored text.
			contentEdit.setSelection(contentEdit.length());

			if (!FastClickUtil.isEmpty(draftItem.images)) {
				for (Image image : draftItem.images) {

					// Only draft items whose files still exist are restored; entries for missing
					// files are dropped without notice.
					if (image != null && new File(image.path).exists()) {
						selectedImages.add(image);
					}

				}
			}

			// Keeps MediaPickerUtil's selection in step with the restored list.
			MediaPickerUtil.setSelectedImages(selectedImages);
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onDestroy() {

		// If nothing was submitted, files in the temp directory whose names end in "temp" are
		// deleted. Any exception is printed and otherwise ignored.
		if (!submitted) {
			try {
				File sdCardFile = new File(StorageUtil.getTempDir());
				String[] fileNameList = sdCardFile
						.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								return filename.endsWith("temp");
							}
						});

				if (fileNameList != null) {
					for (int i = 0; i < fileNameList.length; i++) {
						new File(sdCardFile, fileNameList[i]).delete();
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		// A final save that honours autoSaveDraft: when it is false, the draft slot is written as
		// an empty string.
		saveDraftAuto();

		if (draftTimer != null) {
			draftTimer.cancel();
			draftTimer = null;
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Debounces repeated taps.
		if (FastClickUtil.isFastClick()) {
			return;
		}

		// On Android M and later, the storage permission check runs for every click, but its
		// result is not used here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionManager
					.getInstance()
					.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		Intent intent = new Intent();
		boolean fromManage = false;
		switch (v.getId()) {
		case R.id.navi_left_cancel: {
			handleBack(fromManage);
			break;
		}
		case R.id.btn_commit: {

			// Editing an outbox entry forces the outbox route in upLoadServer.
			if (outBoxPublish != null) {

				sendNow = true;
			}
		// Off Wi-Fi with more than the size limit selected, a choice dialog is shown, and both of
		// its buttons reach commitPublish through dialogClickListener. Otherwise the post is
		// committed at once.
		if (!ConfigUtil.isWifiConnected(this) && isOverSizeLimit()) {
				actionDialog = DialogUtil
						.showChoiceDialog(this,
								getString(R.string.publish_video_limit),
								R.string.publish_saveas_caogao,
								R.string.publish_send_now,
								dialogClickListener,
								dialogClickListener);

			} else {
				commitPublish();
			}
			break;
		}

		case R.id.rel_tool_change: {
			switchPanel(0);
			break;
		}
		case R.id.imgExpression: {
			// Toggles between the expression panel (2) and the keyboard (1).
			if (panelMode != 2) {
				switchPanel(2);
			} else {
				switchPanel(1);
			}
			break;
		}

		}

	}

	/**
	 * Without permission it only shows a toast. Otherwise it closes the panel and opens the picker
	 * with the current list, mode 0 and the maximum count, with the result arriving in
	 * onActivityResult under 888.
	 */
	private void openMediaSelect(boolean isPermissionGranted) {
		if (!isPermissionGranted) {
			Toast.makeText(
					this,
					"您没有允许该应用使用读取存储卡的权限",
					Toast.LENGTH_SHORT).show();
			return;
		}
		switchPanel(0);

		Intent intent = new Intent();
		intent.setClass(this, MediaSelectActivity.class);
		intent.putExtra("selectImgList", selectedImages);
		intent.putExtra("select_mode", 0);
		intent.putExtra("select_image_max", maxImageCount);
		startActivityForResult(intent, 888);
	}

	/**
	 * Uses the same request code 888, so changes made in the preview replace the selection in the
	 * same way as the picker does.
	 */
	private void openImagePreview(boolean isPermissionGranted, int position) {
		if (!isPermissionGranted) {
			Toast.makeText(
					this,
					"您没有允许该应用使用读取存储卡的权限",
					Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(this, MediaSelectImageActivity.class);
		intent.putExtra("selectImages", selectedImages);
		intent.putExtra("position", position);
		intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", 2);
		startActivityForResult(intent, 888);
	}

	/**
	 * Plays a local file: isOnLine is false and playback starts automatically.
	 */
	private void playVideo(String pathVideo) {
		Intent intent = new Intent();
		intent.setClass(this, BabyVideoPlayActivity.class);
		intent.putExtra("pathVideo", pathVideo);
		intent.putExtra("isOnLine", false);
		intent.putExtra("path", pathVideo);
		intent.putExtra("isRecordEnter", false);
		intent.putExtra("canshare", false);
		intent.putExtra("autostart", true);

		startActivity(intent);
	}

	private AlertDialog warningDialog;

	/**
	 * True when the INTENT_SELECT_VIDEO_ONLY extra is present, whatever its value.
	 */
	private boolean selectVideoOnly;

	/**
	 * Filled by setVideo with the formatted size and duration of the latest video.
	 */
	public String strVideoSize;
	public String strVideoTime;

	/**
	 * Trimmed text captured by commitPublish; prepareAndUpload may replace it with a media-count
	 * summary.
	 */
	private String textContent;

	/**
	 * 检查所选文件总大小是否超出限制
	 */
	private boolean isOverSizeLimit() {
		// Adds up File.length() for each item and skips null items and null paths. It stops at the
		// first total over 10485760 bytes (10 × 1024 × 1024). For example, three files of
		// 4,000,000 bytes reach 8,000,000 after two and 12,000,000 after three, so the result is
		// true. A missing file adds 0.
		boolean isOverSizeLimit = false;
		if (selectedImages != null) {
			long sizeCount = 0;

			for (int i = 0; i < selectedImages.size(); i++) {

				Image image = selectedImages.get(i);
				if (image == null || image.path == null) {
				} else {
					File file = new File(image.path);
					long size = file.length();

					sizeCount += size;

					LogUtil.debug("i=" + i + ",size=" + size + ",sizeCount="

					+ sizeCount);
				}

				if (sizeCount > 10485760L) {
					isOverSizeLimit = true;
					break;
				}

			}
		}

		return isOverSizeLimit;
	}

	private void commitPublish() {
		// The space check must pass before anything is sent; if it fails, a tip dialog with a
		// no-op button is shown instead.
		if (CompressConfig.hasEnoughSpace(60)) {
			textContent = contentEdit.getText().toString().trim();
			showContentHint();
			// commitEnabled comes from the last updateCommitState run, so the hint toast above can
			// show while nothing is sent.
			if (commitEnabled) {
				hideKeyboard();
				prepareAndUpload();
			}
		} else {
			DialogUtil.showTipDialog(this, getString(R.string.clean_free),
					getString(R.string.btn_sure), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}, null);
		}
	}

	/**
	 * Set once prepareAndUpload runs; while it is false, onDestroy deletes the "temp" files.
	 */
	private boolean submitted = false;

	private void showContentHint() {

		// The toast is shown only with no media selected and a trimmed length outside 4 to 1000.
		if ((textContent.length() < 4 || textContent.length() > 1000)
				&& selectedImages.size() == 0) {
			ToastUtil.show(this, R.string.publish_hint_huati_content);
		}
	}

	private void prepareAndUpload() {

		// Non-empty text is sent as typed. With text empty but media selected, a summary built
		// from the counts is sent instead. For example, 3 images and 1 video use publish_content3
		// with (3, 1).
		if (!TextUtils.isEmpty(textContent)) {
			sendPublish(textContent);
		} else if (hasSelectedImages()) {
			// 增加内容

			int countVideo = 0;
			int countImage = 0;

			if (selectedImages != null) {
				for (Image image : selectedImages) {
					if (image.isVideo) {
						countVideo++;
					}

				}

				countImage = selectedImages.size() - countVideo;
			}

			if (countImage == 0 && countVideo > 0) {
				textContent = String.format(getString(R.string.publish_content1),countVideo);
			} else if (countImage > 0 && countVideo == 0) {
				textContent = String.format(getString(R.string.publish_content2),countImage);
			} else if (countImage > 0 && countVideo > 0) {
				textContent = String.format(getString(R.string.publish_content3),countImage,countVideo);
			}

			sendPublish(textContent);
		}
		// Set after either branch, including when neither one sends anything.
		submitted = true;
	}

	@Override
	public void onBackPressed() {
		// Passes true, which lets an open expression panel be closed instead of showing the draft
		// dialog.
		handleBack(true);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = this.getCurrentFocus();

		// Hiding needs the focused view's window token, so nothing happens when no view has focus.
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	private void showKeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	private void sendPublish(String content) {
		// 友盟统计
		MobclickAgent.onEvent(PublishInClassActivity.this,
				"CLK_SENDMESSAGE");
		boolean isHaveImg = hasSelectedImages();
		// Without a network only a toast is shown. upLoadServer stamps its own time for the
		// "timecamp" parameter.
		if (NetworkUtil.isNetworkAvailable(PublishInClassActivity.this)) {
			upLoadServer(isHaveImg, checkinId, "" + System.currentTimeMillis(),
					content, publishStyle);
		} else {
			ToastUtil.show(this, R.string.network_unavailable);

		}
	}

	/**
	 * A single list instance shared by the grid, the drafts, the picker results and the upload. It
	 * is cleared and refilled in place, and synchronized blocks guard the writes that can overlap
	 * with the timer thread's copy.
	 */
	private ArrayList<Image> selectedImages = new ArrayList<Image>();

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogUtil.debug("requestCode=" + requestCode + ",resultCode=" + resultCode
				+ ",data=" + data);

		// Only RESULT_SELECTED from request 888 replaces the selection; any other result leaves it
		// unchanged.
		if (requestCode == 888 && resultCode == MediaSelectActivity.RESULT_SELECTED) {
			if (data != null) {
				ArrayList<Image> nSelectImages = data
						.getParcelableArrayListExtra("selectImages");

				// Locked so the autosave timer never copies the list halfway through a refill.
				synchronized (selectedImages) {
					selectedImages.clear();
					selectedImages.addAll(nSelectImages);
				}

				// refreshAll also sets the commit state from the text and the media.
				refreshAll();

				LogUtil.debug("selectImgList=" + selectedImages);
			}
		}

	}

	/**
	 * Receives a chosen video path and passes it to setVideo.
	 */
	public void onEvent(VideoSelectEvent event) {
		setVideo(event.path);
	}

	/**
	 * Null paths and missing files are ignored. Only one video is kept, so the first existing
	 * video is removed, both from the list and from MediaPickerUtil, before the new one is added
	 * at the end. For example, [img, oldVideo] becomes [img, newVideo].
	 */
	private void setVideo(String video) {
		if (video == null) {
			return;
		}

		if (!new File(video).exists()) {
			return;
		}

		int videoIndex = -1;
		for (int i = 0; i < selectedImages.size(); i++) {
			if (selectedImages.get(i).isVideo) {
				videoIndex = i;
				break;
			}
		}

		// 删除视频
		if (videoIndex > -1) {

			synchronized (selectedImages) {
				MediaPickerUtil.remove(selectedImages.remove(videoIndex));
			}
		}

		// The new entry is flagged as a video so the grid, the size check and upLoadServer all
		// treat it as the video to send.
		Image image = new Image(null, false, video, "video", true);
		image.isVideo = true;
		strVideoSize = NetworkUtil.formatSize(new File(video).length());
		strVideoTime = NetworkUtil.getVideoDuration(
				PublishInClassActivity.this,
				Uri.parse(video));
		MediaPickerUtil.add(image);

		synchronized (selectedImages) {
			selectedImages.add(image);
		}

		refreshAll();
		updateCommitState();

		LogUtil.debug(selectedImages + ",MediaSelectHelper.contains(image)="

		+ MediaPickerUtil.contains(image));
	}

	private void handleBack(boolean fromManage) {
		// When checkinIds is set, the screen returns the current text, media and type to its
		// caller as a draft PublishDongtaiDetail with result 999, without any dialog.
		if (checkinIds != null) {
			Intent intent = new Intent();

			PublishDongtaiDetail publishDetailbean = new PublishDongtaiDetail();

			publishDetailbean.setDraft(true);

			publishDetailbean.setClassCheckin(checkinBean);
			// 原始内容
			publishDetailbean.setContent(contentEdit.getText().toString());
			// 图片
			publishDetailbean.setSelectList(selectedImages);
			// 类型
			publishDetailbean.setType(publishType);

			intent.putExtra("PublishDetailbean", publishDetailbean);
			setResult(999, intent);
			finish();

		} else {

			// An empty screen simply closes.
			if (contentEdit.getText().length() == 0 && !hasSelectedImages()) {
				finish();
			} else {

				// Only the Back key path passes true. So on Back with the expression panel open,
				// the panel closes first, while the cancel view always shows the draft dialog.
				if (fromManage && panelMode == 2) {
					switchPanel(0);
				} else {

					DraftUtil
							.showSaveDraftDialog(PublishInClassActivity.this,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The first button discards the draft: onDestroy then
											// writes an empty draft. The second button keeps
											// autosave on, so onDestroy stores the current
											// content.
											autoSaveDraft = false;
											finish();
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											autoSaveDraft = true;
											finish();
										}
									});
				}

			}
		}

	}

	/**
	 * True by default. It is set to false when the draft is discarded, when media is handed to
	 * PublishService, or when any server reply arrives; a refused timeline post sets it back to
	 * true.
	 */
	private boolean autoSaveDraft = true;

	/**
	 * Runs on the timer thread and once more from onDestroy. The slot is "video" or "image"
	 * according to selectVideoOnly, and any exception is printed and swallowed.
	 */
	private void saveDraftAuto() {

		String draftType = selectVideoOnly ? "video" : "image";

		try {
			if (autoSaveDraft) {
				PublishInClassDraftBean item = new PublishInClassDraftBean();

				item.content = contentEdit.getText().toString();

				synchronized (selectedImages) {
					// Copies the list under its lock so the JSON is built from a stable snapshot.
					item.images = new ArrayList<Image>(selectedImages);
				}

				DraftUtil.saveDraft(draftType, JsonUtil.toJson(item));
			} else {

				// Writing an empty string clears the stored draft for that slot.
				DraftUtil.saveDraft(draftType, "");
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		LogUtil.debug(String.format(
				"saveDraftDataAuto, selectVideoOnly=%s, autoSaveDraft=%s",
				selectVideoOnly, autoSaveDraft));
	}

	/**
	 * 创建指示点
	 */
	private ImageView[] createIndicators(int size) {
		pointsLayout.removeAllViews();
		ImageView[] dots = new ImageView[size];
		for (int i = 0; i < size; i++) {
			dots[i] = new ImageView(this);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mParams.setMargins(5, 5, 5, 5);
			mParams.gravity = Gravity.CENTER_VERTICAL;
			dots[i].setLayoutParams(mParams);
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.shape_oval_focus);
			} else {
				dots[i].setBackgroundResource(R.drawable.shape_oval_narmal);
			}
			pointsLayout.addView(dots[i]);
		}

		return dots;

	}

	/**
	 * Redraws the grid and then recomputes the commit state from the new selection.
	 */
	private void refreshAll() {
		refreshMediaGrid();
		updateCommitState();
	}

	
	public void upLoadServer(boolean needImg, String checkinid,
			String timeCamp, String pContent, String style) {
		String plate_id = "";
		// plate_id stays "" unless community info was passed in.
		if (topicInfo != null) {
			plate_id = topicInfo.plate_id;
		}

		boolean isHasSendVideo = false;
		String sendVideoPath = "";
		// The first video found sets isHasSendVideo and sendVideoPath; later videos are not looked
		// at.
		if (selectedImages != null) {
			for (Image image : selectedImages) {
				if (image.isVideo) {
					isHasSendVideo = true;
					sendVideoPath = image.path;

					LogUtil.debug("publishDetail", "updateVideoList===>>>"
							+ image.isVideo + image.path, new Object[0]);

					break;
				}
			}
		}

		RequestParams params = new RequestParams();
		params.setShowLoading(this, true);
		params.setHandleError(true);

		// Text-only posts are sent directly. Style "5" goes to the community post endpoint with a
		// title and plate_id; every other style goes to the timeline endpoint.
		if (!needImg) {
			// 不需要传递图片。直接提交
			params.put("content", pContent);
			if ("5".equals(publishStyle)) {
				params.put("title", titleText);
				params.put("plate_id", plate_id);
				HttpManager.getInstance().request(R.string.api_parent_post_add,
						params,
						requestCallback);
			} else {
				// A timeline post with no checkin id returns without a request or any message.
				if (checkinBean == null || TextUtils.isEmpty(checkinBean.checkinid)) {
					return;
				}
				params.put("timecamp", "" + System.currentTimeMillis());
				params.put("style", publishStyle);
				params.put("type", "1");
				params.put("checkinid", this.checkinBean.checkinid);
				HttpManager.getInstance().request(R.string.parent_timeline_add,
						params,
						requestCallback);
			}
		} else {
			// 包含图片进行异步发布
			publishData.pStyle = publishStyle;
			publishData.pTempTimeid = System.currentTimeMillis();

			if ("5".equals(publishStyle)) {
				publishData.pTitle = titleText;
				publishData.timelineid = plate_id;
				publishData.pContent = pContent;
				publishData.images = selectedImages;
				publishData.isHasSendVideo = isHasSendVideo;
				publishData.sendVideoPath = sendVideoPath;
				publishData.classid = plate_id;
				publishData.plate_id = plate_id;
			} else {
				publishData.images = selectedImages;
				publishData.content = pContent;
				publishData.isHasSendVideo = isHasSendVideo;
				publishData.sendVideoPath = sendVideoPath;
				publishData.publishtype = this.publishType;
				publishData.pContent = pContent;

			}
			// sendNow sends the post through the outbox; otherwise the service is started with the
			// bean alone.
			if (sendNow) {

				saveToOutBox2(publishData);

			} else {
				Intent service = new Intent(this,
						PublishService.class);
				service.putExtra("chatdetailPublish", publishData);
				startService(service);
			}

			// Autosave is turned off so onDestroy clears the draft, since the content now belongs
			// to the service. Result 1013 tells the caller whether a video was sent.
			autoSaveDraft = false;

			setResult(1013, new Intent().putExtra("hasSentVideo",

			isHasSendVideo));

			finish();
		}
	}

	/**
	 * Handles replies for both endpoints by actionId. err stays -1 when the body cannot be parsed,
	 * so such a reply counts as a failure.
	 */
	private class PublishRequestCallback extends HttpCallback2 {

		@Override
		public void onSuccess(int actionId, String responseString) {

			RewardOpenAppParseBean bean = JsonUtil.fromJson(
					responseString, RewardOpenAppParseBean.class);
			int err = -1;
			String errmessage = "";
			if (bean != null) {
				err = bean.errcode;
				errmessage = bean.errmsg;
			}
			// Draft saving stops on any reply; a refused timeline post turns it back on below.
			autoSaveDraft = false;

			switch (actionId) {

			// A timeline post closes the screen only when err is 0; otherwise draft saving resumes.
			case R.string.parent_timeline_add: {
				if (err == 0) {
					ToastUtil.show(PublishInClassActivity.this,
							R.string.publish_success);
					EventBus.post(new ReloadEvent());

					Intent intent = new Intent();
					PublishInClassActivity.this.setResult(1013,
							intent);
					PublishInClassActivity.this.finish();
				} else {
					autoSaveDraft = true;
				}
				break;
			}
			// Unlike the timeline case, a non-zero err here leaves autoSaveDraft false and the
			// screen open.
			case R.string.api_parent_post_add: {
				if (err == 0) {
					Toast.makeText(PublishInClassActivity.this,
							R.string.publish_success, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					PublishInClassActivity.this.setResult(1013,
							intent);
					PublishInClassActivity.this.finish();
				}

				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * Cell ids pick the action: rel_item is the add cell, rel_item1 carries an Integer position
	 * tag, and rel_item2 carries the video path tag. Playing a video ignores the permission
	 * result.
	 */
	private class MediaItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (FastClickUtil.isFastClick()) {
				return;
			}

			boolean isPermissionGranted = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				isPermissionGranted = PermissionManager
						.getInstance()
						.checkPermission(
								PublishInClassActivity.this,
								Manifest.permission.READ_EXTERNAL_STORAGE);
			}

			switch (v.getId()) {
				case R.id.rel_item: {
					// + click listener
					openMediaSelect(isPermissionGranted);
					break;
				}
				case R.id.rel_item1: {
					int position = ((Integer) v.getTag()).intValue();
					openImagePreview(isPermissionGranted, position);
					break;
				}
				case R.id.rel_item2: {
					String video = (String) v.getTag();
					playVideo(video);
					break;
				}
			}

		}
	}

	/**
	 * Outbox index that saveToOutBox2 turns into a key suffix, and that is sent to PublishService;
	 * -1 when no outbox entry is being edited.
	 */
	private int publishIdFromOutBox = -1;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * When non-null, the commit button sets sendNow and saveToOutBox2 overwrites the existing slot
	 * instead of appending.
	 */
	private ChatdetailPublish outBoxPublish;
	private TopicListParseBean.Info topicInfo;// 社区相关
	/**
	 * Set by the outbox case in onClick or by the dialog's first button pair; it routes media
	 * posts through saveToOutBox2.
	 */
	private boolean sendNow = false;

	private void loadSelectedImages() {

		// Intent media is taken only when the INTENT_SELECT_PUBLISH extra is present; it replaces
		// the selection and is pushed to MediaPickerUtil.
		boolean isPublishFromManageClick = getIntent().getStringExtra(
				"INTENT_SELECT_PUBLISH") != null;
		if (isPublishFromManageClick) {

			ArrayList<Image> selectImages = getIntent().getParcelableArrayListExtra(
					"selectImages");
			if (selectImages != null) {
				selectedImages.clear();
				selectedImages.addAll(selectImages);

				MediaPickerUtil.setSelectedImages(selectedImages);
			}
		}

	}

	/**
	 * One callback instance for both endpoints; onSuccess tells them apart by actionId.
	 */
	private HttpCallback requestCallback = new PublishRequestCallback();
	/**
	 * Copied from checkinBean in processBiz; "" when there is no checkin.
	 */
	String checkinId = "";
	private String publishType;
	private String publishStyle;
	private ChatdetailPublish publishData;
	private CheckinClassBean checkinBean;
	/**
	 * When non-null, this changes the checkinid in fillCheckinInfo, the back behaviour and the
	 * cancel label.
	 */
	private String checkinIds;
	/**
	 * Sent as the title only for style "5".
	 */
	private String titleText;

	private AlertDialog actionDialog;

	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// text1 and dialog_left_btn set sendNow before committing, while text2 and
			// dialog_right_btn commit as things stand. The dialog is dismissed afterwards in every
			// case.
			switch (view.getId()) {
				case R.id.text1:
				case R.id.dialog_left_btn: {
					sendNow = true;
					commitPublish();
					break;
				}
				case R.id.text2:
				case R.id.dialog_right_btn: {
					commitPublish();
					break;
				}
			}
			if (actionDialog != null && actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
		}
	};
}
