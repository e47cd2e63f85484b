/*
 * Shows one video from a class chat item or a topic post, downloads it into the app's video
 * directory, and lets the user play, share, add to memory, delete or save it to the gallery.
 * processBiz reads the intent, derives a local file name from the URL, and either marks the video
 * complete when that file already exists or starts downloadVideo. The download listener posts
 * messages to a Handler bound to the main looper. That handler moves the progress bar, renames the
 * ".temp" file to its final name, and triggers autoplay or a pending gallery save. The fields
 * videoStatus ("1", "2", "3") and downloadState (1, 2, 3) are shared by updateButtons, playVideo,
 * onDownloadClick and playExternal, which all branch on them. Replies to add and delete requests
 * come back through ResultCallback.
 */
package com.ralvodor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import com.ralvodor.R;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.MemoryDeletedEvent;
import com.ralvodor.event.PicAddedEvent;
import com.ralvodor.http.DownloadListener;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.TaskExecutor;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.LifePicAddParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FileCopyUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ViewHelper;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.IconFontHelper;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;
import com.ralvodor.view.ArcProgressBar;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.dialog.ActionListDialog;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.report.CrashReporter;
import com.ralvodor.v3.request.VideoRequester;
import com.imageloader.ImageLoader2;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.TbsVideo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * The activity's work is spread over the base-class hooks loadLayout, findViewById, setListener
 * and processBiz. processBiz touches views bound in findViewById, so that hook must have run
 * first. Every UI change caused by download progress goes through the handler below rather than
 * coming directly from the download listener.
 */
public class VideoDownloadAct extends FrameBaseActivity {
    /**
     * Shared by all instances. getIP fills it from a JSON reply, and logResponse copies it into
     * the diagnostic report, where it reads null until a reply has arrived.
     */
    public static String clientIP;

    /**
     * Message codes handled by the handler; each one only needs to differ from the others.
     */
    private static final int MSG_DOWNLOAD_FAILED = 2;
    private static final int MSG_DOWNLOAD_READY = 3;
    private static final int MSG_DOWNLOAD_DONE = 4;
    private static final int MSG_PROGRESS_UPDATE = 5;
    private final static int MSG_SAVE_SUCCESS = 10005;
    private final static int MSG_SAVE_FAILED = 10006;
    private static final int MSG_REFRESH_STATE = 1231;

    private ArcProgressBar progressBar;
    private ImageView playViewImage;
    private View playButton;
    private TextView lengthText;
    private RelativeLayout playViewLayout;
    private View leftButton;
    private TextViewConsume contentText;
    private View shareButton;
    private View moreButton;
    private View addButton;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private View buttonsLayout;
    /**
     * Remote URL used for retries, TbsVideo playback and the browser fallback. For chat items it
     * holds the URL after the https rewrite in processBiz.
     */
    private String videoUrl;
    private JsCommunityParseBean.MyVideo myVideo;
    private JsCommunityParseBean communityBean;
    private boolean communityClick;
    /**
     * Server-side state as a string. "3" allows playback and shows the button bar, "2" and "1"
     * each give their own toast in playVideo, and any other value keeps play and progress hidden.
     * The handler forces it to "3" on every progress message.
     */
    private String videoStatus;
    /**
     * Local download state: 1 before any progress, 2 once a progress value below 90 percent
     * arrives, and 3 once the file is complete or found on disk. updateButtons shows the progress
     * bar for 1 and 2.
     */
    private int downloadState = 1;

    /**
     * Name under StorageUtil.getVideoDir(). The download writes to fileName + ".temp" and the
     * handler renames it to fileName at 100 percent, so a plain fileName on disk means a finished
     * file.
     */
    private String fileName;
    private String content;
    private TextView refreshText;

    /**
     * Last whole percent reported by the download listener, read by the handler on the main
     * looper.
     */
    private int downloadProgress;
    private boolean downloading;
    /**
     * Set from the "download" intent extra, or by the save menu item while the file is not ready.
     * The handler then copies the file to the gallery once it completes.
     */
    private boolean downloadRequested;
    private ActionListDialog moreDialog;
    private int unusedCounter = 0;

    private String uniqueId;
    private String originalVideoUrl;
    private boolean fromTopic;
    private boolean canShare;
    private String videoThumb;

    private String timelineId;
    private Dialog dialog;
    private boolean isBigImage;

    private String memoryId;
    private int from;

    private String babyId;
    /**
     * Lets the first completed download start playback, once per activity.
     */
    private boolean firstSave = true;
    /**
     * Counts 100-percent messages so that the finish analytics event fires only on the first one.
     */
    private int saveCount = 0;
    private String definition;
    private ClassChatDetailBean chatDetail;

	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_FAILED:
			    // The empty catch keeps a view error from skipping the temp-file cleanup and the
			    // toast below.
			    try {
                    playButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    refreshText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                // Removes the partial ".temp" file left by the failed transfer.
                if (FileCopyUtil.exists(StorageUtil.getVideoDir() + "/"
                        + fileName + ".temp")) {
                    FileCopyUtil.delete(new File((StorageUtil.getVideoDir()
                            + "/" + fileName + ".temp")));
                }
                ToastUtil.show(VideoDownloadAct.this,
                        getString(R.string.VideoDownloadAct_loadvideo_failed1));

                break;
            case MSG_SAVE_SUCCESS:
                    ToastUtil.show(VideoDownloadAct.this,
                                getString(R.string.VideoDownloadAct_downloadvideo_success));
                
                break;
            case MSG_SAVE_FAILED:
                ToastUtil.show(VideoDownloadAct.this,
                        getString(R.string.VideoDownloadAct_downloadvideo_failed));
                // A failed gallery copy also shows the refresh text and hides progress and play,
                // the same layout as a failed download.
                if (refreshText != null) {
                    refreshText.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (playButton != null) {
                    playButton.setVisibility(View.GONE);
                }
                
                break;
            case MSG_DOWNLOAD_DONE:
                try {
                    progressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    refreshText.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                // Marks the file complete and runs any save the user asked for earlier.
                downloadState = 3;
                videoStatus = "3";
                if (downloadRequested) {
                    saveToGallery();
                }
                break;
            case MSG_PROGRESS_UPDATE:
                // Forcing status "3" makes updateButtons show the button bar and the share group
                // during the download.
                videoStatus = "3";
                updateButtons();
                // For example, a listener value of 45 shows 45 out of the maximum of 100 set in
                // findViewById. The else branch below keeps the bar visible and hides play.
                progressBar.setProgress(downloadProgress);
                if (downloadProgress == 100) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        refreshText.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                    // Both onProgress and onSuccess can report 100. On the second such message the
                    // temp file no longer exists, so renameTo returns false and the final file is
                    // left as it is.
                    new File(StorageUtil.getVideoDir(), fileName + ".temp").renameTo(new File(StorageUtil.getVideoDir(), fileName));
                    // The user asked to save before the file was ready, so the save happens as
                    // soon as the whole file has its final name (a 100 percent progress can come
                    // before the download is written).
                    if (downloadRequested && new File(StorageUtil.getVideoDir(), fileName).length() > 0) {
                        downloadRequested = false;
                        saveToGallery();
                    }
                    // saveCount is reset only in onDestroy, so the event is logged once per
                    // activity.
                    saveCount++;
                    if (saveCount == 1) {
                        MobclickAgent.onEvent(VideoDownloadAct.this,"FINISHED_REQUEST_VIDEO");
                    }
                    if(firstSave){
                        firstSave = false;
                        // Passing false skips the play analytics event, which is kept for the play
                        // button. playVideo finds the renamed file and opens the player.
                        playVideo(false);

                    }
                    downloadState = 3;
                    downloading = false;
                    downloadState = 3;
					LogUtil.debug("handle 视频下载进度："+downloadProgress);

                } else {
                    // Below 100 percent the bar is shown and both play and refresh are hidden.
                    // This also hides the refresh text that showLoadFailed made visible before the
                    // download started.
                    try {
                        playButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        refreshText.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
                break;
            case MSG_REFRESH_STATE:
                // Posted by applyVideoStatus, so the button refresh runs on the main looper.
                updateButtons();
                break;
            default:
                break;

			}
			super.handleMessage(msg);
		};
	};

    private long contentLength = 0;
    private boolean tipShown;
    /**
     * One callback instance serves both addToMemory and deleteMemory; onSuccess tells the replies
     * apart by the flag.
     */
    private HttpCallback resultCallback = new ResultCallback();
	
	/**
	 * The flag is a string resource id that identifies which request a reply belongs to.
	 */
	private class ResultCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int flag, String data) {
			Context context = getApplicationContext();
			switch (flag) {
			case R.string.parent_lifetime_vedio_add:
				// The JSON parse may return null, in which case no toast is shown.
				LifePicAddParseBean addBaby = JsonUtil.fromJson(data, LifePicAddParseBean.class);

				if (addBaby != null && addBaby.isSuccess()) {
					ToastUtil.show(context, getString(R.string.bigimage_addvideo_success));
				}
				// Posted whether or not the add succeeded, so listeners reload in both cases.
				EventBus.post(new PicAddedEvent());
				break;
			case R.string.parent_lifetime_delete:
                MemoryBabyDeleteParseBean deleteBaby = JsonUtil.fromJson(data, MemoryBabyDeleteParseBean.class);
				// Only errcode 0 counts as a successful delete. Any other reply leaves the screen
				// open and shows nothing.
				if (null != deleteBaby && deleteBaby.errcode == 0) {
					EventBus.post(new MemoryDeletedEvent(deleteBaby.id));
					// When the screen was opened from BigImageActivity, result code 5001 and the
					// deleted memoryId are returned so the caller can drop that item before this
					// activity finishes.
					if (isBigImage) {
						Intent intent = new Intent(context, BigImageActivity.class);
						intent.putExtra("memoryId", deleteBaby.id);
						setResult(5001, intent);
					}
					finish();
					ToastUtil.show(context, getString(R.string.delete_success));
				}
				break;
			}
		}
		
	}

    /**
     * Uses the same transition pair that loadLayout applies on entry.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
    }

    /**
     * One click handler for every view that setListener and findViewById register.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.play:
                playVideo(true);
                break;
            case R.id.text_refresh:
                // The refresh text only appears after a failure or through showLoadFailed. Tapping
                // it restarts the download into the same ".temp" path.
                if (!TextUtils.isEmpty(videoUrl)) {
                    downloadVideo(videoUrl);
                }
                break;
            case R.id.text_share_btn:
                // There are three share shapes. from == 3 shares this video with timelineId, topic
                // videos share the community bean's content and thumbnail, and any other source
                // shares videoThumb with uniqueId.
                if (from == 3) {
                    ShareUtil.share(this, getString(R.string.share_video_text), videoThumb, "", uniqueId, 5, -1, true, "", timelineId);
                } else if (fromTopic) {
                    // communityBean and myVideo are set only on the topic path of processBiz, so
                    // this branch depends on that path having run.
                    if (communityClick) {
                        ShareUtil.share(this, communityBean.share_content,
                            myVideo.video_thum, communityBean.share_url, "",
                                6, 0, fromTopic, "");

                    } else {
                        // The two calls differ only in the event tag, which is chosen by whether
                        // share_id contains "___".
                        if (communityBean.share_id.contains("___")) {
                            ShareUtil.share(this, communityBean.share_content,
                                    myVideo.video_thum, "", "",
                                    3, 0, fromTopic, "", communityBean.share_id, communityBean.share_url, "COMMUNITY_SHARE_NEWCOMMUNITY");
                        } else {
                            ShareUtil.share(this, communityBean.share_content,
                                    myVideo.video_thum, "", "",
                                    3, 0, fromTopic, "", communityBean.share_id, communityBean.share_url, "COMMUNITY_SHARE_OLD_NEWCOMMUNITY");
                        }
                    }
                } else {
                    ShareUtil.share(this, getString(R.string.share_video_text),
                            videoThumb, "", uniqueId, 3, -1, fromTopic, "", timelineId);
                }


                break;
            case R.id.text_add_btn:
            	// A logged-out user is sent to login and no add request is made; the add has to be
            	// tapped again after login.
            	if (LoginHelper.getLoginState() == LoginHelper.STATE_LOGGED_OUT) {
					LoginHelper.startLogin(this);
					return;
				} else {
					addToMemory();
				}
                break;
            case R.id.text_more_btn:
                showMoreMenu();

                break;
            case R.id.navi_bar_leftbtn :
                onBackPressed();
        }
    }

    /**
     * Plays only when status is "3" and a non-empty local file exists; with status "3" and no such
     * file, it restarts the download. record is true only from the play button, so autoplay after
     * a download does not log the play event. Status "1" or "2" shows a toast, and any other value
     * does nothing.
     */
    private void playVideo(boolean record) {
        if ("3".equals(videoStatus)) {
            String path = StorageUtil.getVideoDir() + "/" + fileName;
            File file = new File(path);
            if (file != null && file.exists() && file.length() > 0) {

                openPlayer();
                if (record) {
                    MobclickAgent.onEvent(VideoDownloadAct.this,"event_play_video");
                }
            } else {
                LogUtil.debug("ffmpeg","videodownload =="+videoUrl);
                downloading = true;
                downloadVideo(videoUrl);
            }
        } else if ("2".equals(videoStatus) || "1".equals(videoStatus)) {
            String msg = "2".equals(videoStatus) ? getString(R.string.chatdetail_video_auditno) :
                    getString(R.string.chatdetail_video_tip);
            ToastUtil.show(this, msg);
        }
    }

    /**
     * Hands the local path to BabyVideoPlayActivity under both "pathVideo" and "path". The player
     * is marked offline and gets the definition read from the intent.
     */
    private void openPlayer() {
        Intent intent = new Intent();
        intent.setClass(this,BabyVideoPlayActivity.class);
        intent.putExtra("pathVideo", StorageUtil.getVideoDir() + "/" + fileName);
        intent.putExtra("isOnLine", false);
        intent.putExtra("path", StorageUtil.getVideoDir() + "/" + fileName);
        intent.putExtra("isRecordEnter",false);
        intent.putExtra("isFinish",true);
        intent.putExtra("canshare",false);
        intent.putExtra("autostart",true);
        intent.putExtra("video_definition", definition);
        startActivity(intent);
    }

    /**
     * The dialog is built once and cached in moreDialog, so from and the item lists are read only
     * on the first call. Positions in each listener must match the order of the list.add calls.
     * For example, with from == 3 position 2 deletes; otherwise position 1 plays externally.
     */
    private void showMoreMenu() {
        if (moreDialog == null) {
            moreDialog = new ActionListDialog(this);
            ArrayList<String> list = new ArrayList<String>();
            ActionListDialog.ItemClickListener listener = null;
            if (from == 3) {
                list.add(getString(R.string.bigimage_todetail));
                list.add(getString(R.string.bigimage_download));
                list.add(getString(R.string.delete));
                list.add(getString(R.string.other_playvideo_native));
                listener = new ActionListDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0 :
                                openDetail();
                                break;
                            case 1 :
                                onDownloadClick();
                                break;
                            case 2 :
                                deleteMemory(memoryId);
                                break;
                            case 3 :
                                playExternal();
                                break;
                            default:
                                break;
                        }
                    }
                };
            } else {
                list.add(getString(R.string.bigimage_download));
                list.add(getString(R.string.other_playvideo_native));
                listener = new ActionListDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0 :
                                onDownloadClick();
                                break;
                            case 1 :
                                playExternal();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
            moreDialog.setItems(list);
            moreDialog.setOnItemClickListener(listener);
            addDialog(moreDialog);
        }
        moreDialog.show();
    }
	/**
	 * A complete file plays locally. Otherwise the remote URL opens in TbsVideo when it is usable,
	 * and this activity finishes; failing that, it opens in a browser. The Throwable catch also
	 * absorbs a missing player or browser.
	 */
	private void playExternal(){
		try {
				if(downloadState == 3){
                    playLocalVideo();
                }else if(TbsVideo.canUseTbsPlayer(this) && !TextUtils.isEmpty(videoUrl)){
                    TbsVideo.openVideo(this, videoUrl);
                    this.finish();
                }else{
                    openInBrowser(videoUrl);
                }
		 } catch (Throwable e) {
		}
	}
    private void playLocalVideo() {
			try {
                String path = StorageUtil.getVideoDir() + "/" + fileName;
                if(TbsVideo.canUseTbsPlayer(this)){
                    TbsVideo.openVideo(this, path);
                    this.finish();
                }else{
                    LogUtil.debug("pathplay", "----->" + path);
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = Uri.parse(path);
                        intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                        startActivity(intent);
                    }
                }
                
            } catch (Throwable e) {
                LogUtil.debug("pathplay", "----->" + e.getMessage());
            }
    }

    /**
     * A complete file is saved at once. In states 1 and 2 the save is deferred through
     * downloadRequested and done by the handler when the download ends. The download is restarted
     * only when the refresh text is visible, which marks a stopped attempt.
     */
    private void onDownloadClick() {
        if (downloadState == 3) {
            saveToGallery();
        } else if (downloadState == 2) {
            ToastUtil.show(this,
                    getString(R.string.VideoDownloadAct_downloadvideo_ing));
            downloadRequested = true;
            if (refreshText.getVisibility() == View.VISIBLE
                    && !TextUtils.isEmpty(videoUrl)) {
                downloadVideo(videoUrl);
            }
        } else if (downloadState == 1) {
            ToastUtil.show(this,
                    getString(R.string.VideoDownloadAct_downloadvideo_ing));
            downloadRequested = true;
            if (refreshText.getVisibility() == View.VISIBLE
                    && !TextUtils.isEmpty(videoUrl)) {
                downloadVideo(videoUrl);
            }
        }
    }
    

    /**
     * Needs chatDetail and is reached only from the from == 3 menu. Style "5" opens
     * TopicDetailActivity with post_id set to the timeline id, and every other style opens
     * ClassChatDetailActivity. Both receive a CheckinClassBean holding the timeline and checkin
     * ids.
     */
    private void openDetail() {
        Intent intent = new Intent();
        if ("5".equals(chatDetail.style)) {
            intent.setClass(this, TopicDetailActivity.class);
            CheckinClassBean b1 = new CheckinClassBean();
            b1.timelineid = chatDetail.timelineid;
            b1.checkinid = chatDetail.checkinid;
            intent.putExtra("classInfo", b1);
            intent.putExtra("post_id", chatDetail.timelineid);
        } else {
            intent.setClass(this, ClassChatDetailActivity.class);
            CheckinClassBean b1 = new CheckinClassBean();
            b1.timelineid = chatDetail.timelineid;
            b1.checkinid = chatDetail.checkinid;
            intent.putExtra("classInfo", b1);
        }
        startActivity(intent);

    }

    /**
     * An empty or null id sends nothing. The reply reaches ResultCallback, which finishes the
     * activity on success.
     */
    private void deleteMemory(String id) {
        if (!TextUtils.isEmpty(id)) {
            VideoRequester requester = new VideoRequester();
            requester.deleteMemory(babyId, id, resultCallback);
        }
    }

    /**
     * On API 23 and above, this finishes when either storage permission is missing. finish() does
     * not return from this method, so the layout is still set.
     */
    @Override
    protected void loadLayout() {
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
        //android6.0权限处理
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            boolean permissionWriteSd = PermissionManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean permissionReadSd = PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!permissionWriteSd || !permissionReadSd) {
                ToastUtil.show(VideoDownloadAct.this, getString(R.string.need_read_write_sdk_premissions));
                this.finish();
            }

        }
        canSetStatusBarFontColor = false;
        setContentView(R.layout.activity_videodownload);
    }

    /**
     * The progress maximum of 100 matches the whole-percent values written by the download
     * listener.
     */
    @Override
    protected void findViewById() {
        mSwipeBackLayout.setCanSwipeFinish(false);
        progressBar = (ArcProgressBar) findViewById(R.id.video_progress);
        progressBar.setMax(100);
        playViewImage = (ImageView) findViewById(R.id.play_view);
        playButton = findViewById(R.id.play);
        contentText = (TextViewConsume) findViewById(R.id.text_content);
        lengthText = (TextView) findViewById(R.id.text_video_length);
        playViewLayout = (RelativeLayout) findViewById(R.id.rel_play_view);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);
        refreshText = (TextView) findViewById(R.id.text_refresh);
        refreshText.setVisibility(View.GONE);
        refreshText.setOnClickListener(this);
        shareButton  = findViewById(R.id.text_share_btn);
        moreButton = findViewById(R.id.text_more_btn);
        addButton = findViewById(R.id.text_add_btn);
        buttonsLayout = findViewById(R.id.lin_buttons);
        
        ColorStateList color = ContextCompat.getColorStateList(this, R.drawable.btn_orange_selector);
        // This light-gray selector is the colour actually applied to the share, add and more
        // icons.
        color = ContextCompat.getColorStateList(this,
                R.drawable.selector_color_lightgray);
        float size =
            getResources().getDimension(R.dimen.back_text_left);
        float btnRightSize =
            getResources().getDimension(R.dimen.back_text_right);
        
        // Each button gets an icon-font glyph and a label string. The three right-hand buttons use
        // the same colour and size for both states.
        new IconFontHelper(leftButton).setIcon("U", R.string.back);
        new IconFontHelper(shareButton).setIcon("V", R.string.share).setColors(color, color).
                    setSizes(size, size).apply(null);
        new IconFontHelper(addButton).setIcon("}", R.string.bigimage_add).setColors(color, color)
                .setSizes(size, size).apply(null);
        new IconFontHelper(moreButton).setIcon("t", R.string.more).setColors(color, color)
                .setSizes(size, size).apply(null);      
    }

    /**
     * refreshText gets its listener in findViewById, so it is not set here.
     */
    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

    }
    
	/**
	 * Uses chatDetail's URL and timeline id, so it needs a chat item. The add button is hidden for
	 * topic videos and when from == 3.
	 */
	private void addToMemory() {
        VideoRequester requester = new VideoRequester();
        requester.addToMemory(babyId, chatDetail.video_url, chatDetail.timelineid, resultCallback);
	}

    /**
     * Reads the intent and picks one source: the topic community bean first, then the chat bean.
     * With neither, only a log line is written and the views keep their defaults.
     */
    @Override
    protected void processBiz() {
        setStatusBarRescoure(R.color.black);
        definition = this.getIntent().getStringExtra("video_definition");
        babyId = this.getIntent().getStringExtra("babyId");
        memoryId = this.getIntent().getStringExtra("memoryId");
        isBigImage = this.getIntent().getBooleanExtra("isBigImageAct", false);
        float displayWidth = getResources().getDisplayMetrics().widthPixels;
        
        ViewHelper.setImageRatio(this,playViewImage, true, "16x10", displayWidth);
        fromTopic = getIntent().getBooleanExtra("ishuati", false);
        canShare = getIntent().getBooleanExtra("canshare", false);

        from = getIntent().getIntExtra("from", 0);
        downloadRequested = getIntent().getBooleanExtra("download", false);
        // Both beans are read here; the community bean wins only when fromTopic is also set.
        chatDetail = getIntent().getParcelableExtra("bean");
        communityBean = getIntent().getParcelableExtra("COMMUNITY_JSCOMMUNITYPARSEBEAN");
        if (fromTopic && communityBean != null) {
            communityClick = getIntent().getBooleanExtra("COMMUNITY_JS_CLICK", false);
            myVideo = communityBean.video;
            // Forcing status "1" sends a missing file through handleVideoStatusOne, which sets
            // status "3" and downloads. When from == 3, the download starts directly instead.
            myVideo.video_status = "1";

            originalVideoUrl = myVideo.video_url;
            videoUrl = myVideo.video_url;
            videoThumb = myVideo.video_thum;

            lengthText.setText(TextUtils.isEmpty(myVideo.video_length) ? ""
                    : NetworkUtil.formatLength(myVideo.video_length));
            imageLoader.displayImage(myVideo.video_thum, playViewImage);

            // Keeps at most the last 20 characters of the URL. For example, a 50-character URL
            // yields its final 20 characters, so two URLs with the same ending share one local
            // file. A URL of 20 characters or fewer is used whole.
            fileName = myVideo.video_url.length() <= 20 ? myVideo.video_url :
                myVideo.video_url.substring(myVideo.video_url.length() - 20);
            fileName = ParseUtil.appendSuffix(fileName, ".mp4");
            videoStatus = myVideo.video_status;

            content = communityBean.share_content;

            // An existing non-empty final file skips the download and is marked complete at once.
            File f = new File(StorageUtil.getVideoDir(), fileName);
            if (f == null || !f.exists() || f.length() <= 0) {
                
                if (from == 3 || videoStatus == null) {
                    updateButtons();
                    downloadVideo(myVideo.video_url);
                } else {
                    updateButtons();
                    if ("3".equals(videoStatus)) {
                        // An empty SD card directory means nothing can be stored. The video then
                        // streams in the online player, which also finishes this activity.
                        if (StorageUtil.getSdCardDir().equals("")) {
                            openOnlinePlayer();
                        } else {
                            downloadVideo(myVideo.video_url);
                        }
                    } else if ("1".equals(videoStatus)) {
                        handleVideoStatusOne(myVideo.video_url);
                    }

                }
            } else {
                downloadState = 3;
                videoStatus = "3";
                updateButtons();
                contentLength = f.length();
            }

            LogUtil.warn(currentPageName + " processBiz()",
                    "video_url=" + myVideo.video_url
                            + ",video_status=" + videoStatus 
                            + ",from=" + from
                            + ",f.exists()=" + f.exists()
                            + ",Utils.getSDCardDir()=[" + StorageUtil.getSdCardDir() + "]");

        } else if (chatDetail != null) {
        	
        	
            // Unlike the topic path, a missing file here goes through showLoadFailed, which shows
            // the refresh text before starting the download.
            lengthText.setText(TextUtils.isEmpty(chatDetail.video_length) ? ""
                    : NetworkUtil.formatLength(chatDetail.video_length));
            imageLoader.displayImage(chatDetail.video_thum, playViewImage);

            fileName = chatDetail.video_url.length() <= 20 ? chatDetail.video_url :
                chatDetail.video_url.substring(chatDetail.video_url.length() - 20);
            fileName = ParseUtil.appendSuffix(fileName, ".mp4");

            videoThumb = chatDetail.video_thum;

            videoStatus = chatDetail.video_status;

            content = chatDetail.content;

            uniqueId = chatDetail.unique_id;
            timelineId = chatDetail.timelineid;
            
            // A URL that contains this marker but not "https" has every "http" replaced with
            // "https", so a leading "http:" becomes "https:". fileName was taken above from the
            // URL before this rewrite.
            if(!TextUtils.isEmpty(chatDetail.video_url) && chatDetail.video_url.contains("qiniu") && !chatDetail.video_url.contains("https")){
            	chatDetail.video_url = chatDetail.video_url.replace("http", "https");
            }
            originalVideoUrl = chatDetail.video_url;
            videoUrl = chatDetail.video_url;

            File f = new File(StorageUtil.getVideoDir(), fileName);
            if (f == null || !f.exists() || f.length() <= 0) {
                if (from == 3 || videoStatus == null) {
                    updateButtons();
                    showLoadFailed(chatDetail.video_url);
                } else {
                    updateButtons();
                    if ("3".equals(videoStatus)) {
                        if (StorageUtil.getSdCardDir().equals("")) {
                            openOnlinePlayer();
                        } else {
                            showLoadFailed(chatDetail.video_url);
                        }
                    } else if ("1".equals(videoStatus)) {
                        handleVideoStatusOne(chatDetail.video_url);
                    }

                }
            } else {
                downloadState = 3;
                videoStatus = "3";
                updateButtons();
                contentLength = f.length();
            }

            LogUtil.warn("video_url=" + chatDetail.video_url
                            + ", video_thum=" + chatDetail.video_thum
                            + ", video_status=" + videoStatus
                            + ", from=" + from
                            + ", f.exists()=" + f.exists()
                            + ", original_definition=" + definition);
        } else {
        	LogUtil.debug(currentPageName, "bean=" + chatDetail);
        }
        
        // from == 3 shows the text content and hides the add button. Otherwise the text is hidden,
        // and add appears only for non-topic videos.
        if (from == 3) {
            contentText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.GONE);
            addButton.setVisibility(fromTopic ? View.GONE : View.VISIBLE);
        }
        ExpressionUtil.getInstance(this).setText(contentText, content);
    }
    
    /**
     * Shows the refresh text and hides the progress, then starts the download when the URL is not
     * empty. The first progress message hides the refresh text again.
     */
    private void showLoadFailed(String url){
    				progressBar.setVisibility(View.GONE);
                    refreshText.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(url)){
                    	downloadVideo(url);
                    }
    }

    private void emptyHook(String url) {
    	
    }
    
	/**
	 * Streams the video without saving it. The bean, the source and the share flags go to
	 * BabyVideoPlayActivity with isOnLine true, and this activity finishes.
	 */
	private void openOnlinePlayer() {
        Intent intent = new Intent();
        intent.setClass(VideoDownloadAct.this,BabyVideoPlayActivity.class);
        intent.putExtra("pathVideo", StorageUtil.getVideoDir() + "/" + fileName);
        intent.putExtra("isOnLine", true);
        intent.putExtra("bean", chatDetail);
        intent.putExtra("from", from);
        intent.putExtra("isRecordEnter",false);
        intent.putExtra("ishuati", fromTopic);
        intent.putExtra("canshare", canShare);
        startActivity(intent);
        finish();
    }

    /**
     * Derives the bar from videoStatus and downloadState. The share group and the button bar show
     * only for "3"; there, states 1 and 2 show progress and state 3 shows play. Every other status
     * hides both.
     */
    private void updateButtons() {
        (((View) shareButton.getParent())).setVisibility(View.GONE);
        buttonsLayout.setVisibility("3".equals(videoStatus) ? View.VISIBLE : View.GONE);

        if ("1".equals(videoStatus)) {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if ("2".equals(videoStatus)) {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if ("3".equals(videoStatus)) {
            (((View) shareButton.getParent()))
                    .setVisibility(View.VISIBLE);
            if (downloadState == 1 || downloadState == 2) {
                playButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Resets the per-activity counters and clears the static TaskExecutor.tasks collection.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        saveCount = 0;
        firstSave = false;
    	TaskExecutor.tasks.clear();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only a non-null result is passed to UMShareAPI, which completes share flows started
		 // through ShareUtil.
		 if (data != null) {
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * Shows the add-to-memory tip at most once per activity, tracked by tipShown. It also shows
     * only while the SharedPrefs count under "addto_babymemory_first" is below 1. The tip needs
     * status "3" and a visible add button, but tipShown is set even when the button is hidden, so
     * the tip is not retried in this activity.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        int alreadyShowCount = SharedPrefs
                .getInt("addto_babymemory_first", 0);
        if ( !tipShown && alreadyShowCount < 1 && "3".equals(videoStatus)) {
            // already show the hint
            tipShown = true;
            Bitmap bitmap = BitmapFactory.decodeResource(this
                    .getResources(), R.drawable.addtomemory_tiptext);
            if (addButton.getVisibility() == View.VISIBLE) {
                // The popup is as wide as the bitmap and twice as tall.
                PopupWindow window = ViewHelper.showTipPopup(this, bitmap, bitmap
                        .getWidth(), bitmap.getHeight() * 2, addButton, -0.1f,
                        -0.8f);


                // Moves the popup content from -10 to +10 percent of its own height and back, each
                // leg taking 550 ms. A repeat count of -1 equals Animation.INFINITE.
                Animation myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.1f,
                        Animation.RELATIVE_TO_SELF, 0.1f);
                myAnimation_Translate.setRepeatMode(Animation.REVERSE);
                myAnimation_Translate.setRepeatCount(-1);
                myAnimation_Translate.setDuration(550);
                if (window != null) {
                    View view = window.getContentView();
                    if (view != null) {
                        view.startAnimation(myAnimation_Translate);
                        // The count rises only when the animation actually started, so a popup
                        // that did not appear lets the tip show again later.
                        SharedPrefs
                                .putInt("addto_babymemory_first", ++alreadyShowCount);
                    }
                }
            }

        }
    }

    /**
     * Opens the URL with 15-second connect and read timeouts. It stores the reported length in
     * contentLength, which is -1 when the server sends none, and logs the response. Any exception,
     * including the one getInputStream throws for an HTTP error status, is logged, logResponse is
     * skipped and null is returned.
     */
    private InputStream openStream(final String url) {
        InputStream in = null;
        try {
            HttpURLConnection conn =
                (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            contentLength = conn.getContentLength();
            logResponse(conn, url);
        } catch (Exception e) {
            LogUtil.warn("下载失败", e);
        }
        return in;
    }

    /**
     * Each call builds a fresh Message. Every caller passes a delay of 0, so messages run in
     * posting order on the main looper.
     */
    private void postMessage(int what, int delayInMs) {
        Message message = new Message();
        message.what = what;
        handler.sendMessageDelayed(message, delayInMs);
    }

    /**
     * Runs as a TaskExecutor task. It copies the finished file from the video directory into the
     * cache directory with an ".mp4" suffix, then registers the copy in MediaStore. The success or
     * failure message comes from the copy step alone. The MediaStore insert runs whichever way the
     * copy went, and its errors are ignored.
     */
    protected void saveToGallery() {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                String outPathFileName = ParseUtil.appendSuffix(StorageUtil.getCacheDir()+"/"+fileName, ".mp4");
                try {
                     FileCopyUtil.copyFile(StorageUtil.getVideoDir() + "/" + fileName, outPathFileName);
                     handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                 } catch (Exception e) {
                     handler.sendEmptyMessage(MSG_SAVE_FAILED);
                     e.printStackTrace();
                 }
                 try{

					 ContentResolver content = getContentResolver();
                     File file = new File(outPathFileName);
					 ContentValues values = getVideoContentValues(VideoDownloadAct.this, file, System.currentTimeMillis());
					 Uri loadUri = content.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values);
					 LogUtil.debug("videodownload", "loadUri--->" + loadUri);

				 }catch (Throwable e){}
            }
        });
    }


	/**
	 * Builds a MediaStore row. The file name fills the title and display name, the MIME type is
	 * "video/mp4", and one timestamp fills the taken, modified and added columns. The row also
	 * holds the absolute path and the size read now, which is 0 when the file is missing.
	 */
	public ContentValues getVideoContentValues(Context paramContext, File paramFile, long paramLong) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("title", paramFile.getName());
		localContentValues.put("_display_name", paramFile.getName());
		localContentValues.put("mime_type", "video/mp4");
		localContentValues.put("datetaken", Long.valueOf(paramLong));
		localContentValues.put("date_modified", Long.valueOf(paramLong));
		localContentValues.put("date_added", Long.valueOf(paramLong));
		localContentValues.put("_data", paramFile.getAbsolutePath());
		localContentValues.put("_size", Long.valueOf(paramFile.length()));
		return localContentValues;
	}

    /**
     * Validates the URL with new URL(url), so a malformed or null URL goes to CrashReport instead
     * of starting a download. It posts one progress message first, so the UI switches to the
     * progress state, then streams into fileName + ".temp".
     */
    private void downloadVideo(String url) {
        try {
            String outpath = StorageUtil.getVideoDir() + File.separator + fileName + ".temp";
            new URL(url);
            postMessage(MSG_PROGRESS_UPDATE, 0);
            LogUtil.info("downfile", "video_url----" + url + "----outpath---" + outpath);
            HttpManager.getInstance().download(url, new File(outpath), new DownloadListener() {

                @Override
                public void onProgress(int id, float percent, long totalSize) {
					// Truncates to a whole percent. For example, 89.9 becomes 89 and sets state 2,
					// while 90.0 and above leave the state unchanged.
					downloadProgress = (int) percent;
					postMessage(MSG_PROGRESS_UPDATE, 0);
					if (downloadProgress < 90)
						downloadState = 2;
				}

                @Override
                public void onSuccess(int id, String result) {
                    super.onSuccess(id, result);
					// Forces 100 so the handler renames the temp file even if no 100-percent
					// progress callback came.
					downloadProgress = 100;
                    downloadState = 3;
					postMessage(MSG_PROGRESS_UPDATE, 0);
				}

                @Override
                public void onFailure(int id, Throwable cause) {
                    super.onFailure(id, cause);
					// Failure drops the ".temp" file and shows the refresh text so the user can
					// retry.
					postMessage(MSG_DOWNLOAD_FAILED, 0);
				}
			});
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Treats status "1" as ready and starts the download at once.
     */
    private void handleVideoStatusOne(final String url) {
        applyVideoStatus(true);
    }

    /**
     * true sets status "3" and downloads from chatDetail when present, otherwise from myVideo;
     * false sets "2". The button refresh goes through the handler.
     */
    private void applyVideoStatus(boolean result) {
        if (result) {
            videoStatus = "3";
            downloadVideo(chatDetail == null ? myVideo.video_url : chatDetail.video_url);
        } else {
            videoStatus = "2";
        }
        handler.sendEmptyMessage(MSG_REFRESH_STATE);
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW. If none does, startActivity throws, and
     * playExternal's catch absorbs it.
     */
    private void openInBrowser(final String url) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse(url));
        startActivity(sendIntent);
    }
    
    /**
     * Builds a text report of the response headers (the status line appears under a null key), the
     * response code, clientIP, the resolved server address and the URL. TimeTracker.sign signs the
     * report with the "BL_TRACK_SALT" metadata value. It is then sent through CrashReporter as an
     * exception message under code 221404. Any error only writes a log line.
     */
    private void logResponse(final HttpURLConnection connection, final String url) {
        try {
            Map<String, List<String>> headers = connection.getHeaderFields();
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
            for (Map.Entry<String, List<String>> item : entrySet) {
                builder.append(item.getKey() + ":" + item.getValue() + "\n");
                LogUtil.debug("VideoDownloadResp", "Key : " + item.getKey()
                        + " ,Value : " + item.getValue());
            }
            builder.append("resCode:" + connection.getResponseCode() + "\n");
            builder.append("clientip:" + clientIP +"\n");
            try {
                // A failed host lookup leaves out the server address line; the rest of the report
                // continues.
                builder.append("serverip:"
                        + InetAddress.getByName(connection.getURL().getHost())
                        .getHostAddress() + "\n");
            } catch (Exception e) {
            }

            builder.append("url: " + url + "\n");
            LogUtil.info(
                    "VideoDownloadResp",
                    "--->" + connection.getResponseMessage() + "---->"
                    + connection.getResponseCode() + "---->"
                    + connection.getRequestMethod() + "--->");
            Context context = this;
            String key = ConfigUtil.getMetaData(context, "BL_TRACK_SALT");
            Exception e = new Exception(TimeTracker.sign(builder.toString().getBytes(), key));
            CrashReporter.report(context, 221404,e);
        } catch (Throwable e) {
            LogUtil.info("VideoDownloadResp", "--->" + e.getMessage());
        }
    }

    /**
     * Fetches the client address once per process: once clientIP is set, the method returns at
     * once. The endpoint is the "CLIENT_IP_LINK" metadata value. Calls made before the first reply
     * arrives each send their own request.
     */
    public static void getIP(Context context){
            if(!TextUtils.isEmpty(clientIP))return ;
            try {
                String clientUrl = ConfigUtil.getMetaData(context,"CLIENT_IP_LINK");
                LogUtil.info("clientIP","clientIP--url-->"+clientUrl);
                OkHttpUtils.g().a("ip", "myip").url(clientUrl)
                    .build().b(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.debug("clientIP", "clientIP---->" + e.getMessage());
                    }
                    @Override
                    public void onResponse(String str, int i) {
                        LogUtil.info("clientIP", "========>"+str);
                        try {
                            // The reply's "data" field is a string that itself holds a JSON
                            // object, and that object's "ip" field becomes clientIP. Parse errors
                            // only print a stack trace and leave clientIP unchanged.
                            JSONObject jsonObject = new JSONObject(str);
                            String nextStr = jsonObject.getString("data");
                            JSONObject nextObj = new JSONObject(nextStr);
                            clientIP = nextObj.getString("ip");
                            LogUtil.info("clientIP","clientIP---->"+clientIP);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
            }
    }
}
