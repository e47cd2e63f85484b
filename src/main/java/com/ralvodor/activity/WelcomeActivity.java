/*
 * Runs the app's launch screen. processBiz starts a three-second timeout on a handler and asks the
 * splash presenter for content. The presenter then calls back with an image or video splash, which
 * starts a countdown. The screen leaves through jumpToNext when any of these happens: the timeout
 * fires before a splash is shown, the countdown ends, the user skips, or the user taps the ad.
 * jumpToNext sends logged-in users to the main screen and others to login, and it also opens any
 * deep link carried by the launching intent. Shared flags such as adClicked, skipped, splashShown
 * and splashTimedOut decide which of these paths may still act.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishActivityEvent;
import com.ralvodor.event.MainThreadEvent;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.splash.SplashContract;
import com.ralvodor.module.splash.SplashPresenterImpl;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.sdk.SdkInitializer;
import com.ralvodor.sharelibrary.helper.CountDownHelper;
import com.ralvodor.track.UrlTracker;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.AppInitializer;
import com.ralvodor.util.ChannelUtil;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.StartupInitializer;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.BLVideoView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import base.app.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 专门的欢迎首页
 */
public class WelcomeActivity extends FrameBaseActivity implements View.OnClickListener,
		SplashContract.SplashView, CountDownHelper.CountDownListener {
	private static final String TAG = "WelcomeActivity";

	private static final String SCHEME_IBEILIAO = "ibeiliao";
	private static final String SCHEME_IBEILIAO_P = "ibeiliaop";
	private static final String TIMELINE = "timeline";
	private static final String COMMUNITY = "community";

	private final static int MSG_JUMP = 1000;
	/**
	 * processBiz sends this message SPLASH_DELAY after start. It ends the screen only if no splash
	 * has been shown by then.
	 */
	private final static int MSG_SPLASH_TIMEOUT = 1001;

	/**
	 * The timeout in milliseconds (3 * 1000 = 3000), counted from processBiz and not from when the
	 * splash appears.
	 */
	private final static long SPLASH_DELAY = 3 * 1000;
	private final static long SPLASH_DURATION = 3 * 1000;

	private SplashContract.SplashPresenter presenter;
	private ImageView splashImage;
	/**
	 * Set by a tap on the ad. The handler and onCountDownCompleted both check it, so a countdown
	 * finishing after the tap does not call jumpToNext a second time.
	 */
	private boolean adClicked = false;
	/**
	 * splashShown and splashTimedOut settle the race between the image load and the timeout.
	 * Whichever comes first wins, because each side checks the other's flag.
	 */
	private boolean splashShown;
	private boolean splashTimedOut;
	private String kindergartenSplashUrl;
	private String splashUrl;
	/**
	 * The link opened when the ad is tapped. Each splash callback sets it, and it stays null when
	 * no splash was shown.
	 */
	private String clickTarget;
	/**
	 * Filled by recordAdParams on an ad tap and attached as the "HAS_CLICK_AD" extra to the
	 * intents started afterwards.
	 */
	private HashMap<String, String> adTrackParams = new HashMap<>();
	private WelcomeHandler handler;
	private TextView skipAdText;
	private TextView notSkipAdText;
	private TextView remoteText;
	private boolean skipped = false;
	/**
	 * Chooses whether the countdown is drawn on the skip text or the non-skip text, and which
	 * string resource it uses.
	 */
	private boolean countdownSkippable = false;
	private boolean hasInmobiTracking = false;
	private BootimgParseBean.Bootimg bootimg;
	private BootimgParseBean.Inmobi inmobi;
	private RelativeLayout bottomLogoLayout;
	private ImageView bottomLogo;
	private BootimgParseBean bootParseBean;//启动页数据

	/**
	 * Lets onResume tell a return to this screen apart from the first resume.
	 */
	private boolean stopped;

	private BLVideoView videoView;
	private RelativeLayout videoLayout;
	private String coverUrl;
	private boolean openExternal = false;
	private String extraUrl;

	/**
	 * Handles only the timeout and jump messages and works directly on the activity's flags.
	 */
	private class WelcomeHandler extends Handler {
		private WeakReference<Context> ref;

		public WelcomeHandler(Context context) {
			this.ref = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_JUMP && !adClicked && !skipped) {
				jumpToNext();
			} else if (msg.what == MSG_SPLASH_TIMEOUT) {
				// Marking the timeout first makes any image that finishes loading later ignore
				// itself.
				splashTimedOut = true;
				if (!splashShown) {
					jumpToNext();
				}
			}
		}
	}

	/**
	 * setIntent makes getLaunchUrl read the new link, and processBiz restarts the timeout and
	 * splash loading for it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processBiz();
	}

	/**
	 * Stops the video first so playback does not continue behind the next screen. A null or empty
	 * launch URL means no deep link was given.
	 */
	private void jumpToNext() {
		releaseVideo();
		String url = getLaunchUrl();
		// A saved chat username together with not needing login counts as a returning user. That
		// user is logged into chat and sent to the main screen.
		if (!LoginHelper.needsLogin(this) && !TextUtils.isEmpty(SharedPrefs.getString("CHAT_HUANLIAO_USERNAME", ""))) {//已经登录过的走这个流程
			ChatLoginHelper.login(this, SharedPrefs.getString("CHAT_HUANLIAO_USERNAME", ""), SharedPrefs.getString("CHAT_HUANLIAO_PASSWORD", ""));
			ClipboardUtil.checkClipboard(this);
			Intent intent = new Intent();
			IntentHelper.prepareMainIntent(this, intent);
			intent.putExtra("refresh", true);
			intent.putExtra("Class", "ClassHome");
			startActivity(intent);
			applyFadeTransition();
			// The link is opened after the main screen starts, so it stacks on top of it.
			if (!TextUtils.isEmpty(url)) {
				UrlRouter.open(this, url);
			}
		} else {// 未登录过
			if (TextUtils.isEmpty(url)) {// 如果是空的跳转登录页面
				startActivity(new Intent(this, LoginActivity.class));
				applyFadeTransition();
			} else if (isRestrictedUrl(url)) {
				startActivity(new Intent(this, LoginActivity.class));
				applyFadeTransition();
			} else {// 在此匹配第三方跳转
				openWebUrl(url);
			}
		}
	}

	private boolean isRestrictedUrl(@NonNull String url) {
		return !ParseUtil.isEmpty(url)
				&& (url.contains("memberlist")
				|| url.contains("attendance")
				|| url.contains("top")
				|| url.contains("message")
				|| url.contains("habit_task")
				|| url.contains("habit_list")
				|| url.contains(TIMELINE)
				|| url.contains("social")
				|| url.contains("timeAlbum")
				|| url.contains("mass")
				|| url.contains("dataModi")
				|| url.contains("section")
				|| url.contains("feedback")
				|| url.contains("set")
				|| url.contains("outbox"));
	}

	/**
	 * Starts the main screen first and then the routed target, so pressing back from the target
	 * lands on the main screen.
	 */
	private void openWebUrl(String url) {
		Intent intent = new Intent();
		IntentHelper.prepareMainIntent(this, intent);
		intent.putExtra("refresh", true);
		intent.putExtra("Class", "ClassHome");
		startActivity(intent);
		applyFadeTransition();
		intent = UrlRouter.buildIntent(this, url, false, null);
		intent.putExtra("HAS_CLICK_AD", adTrackParams);
		IntentUtil.startActivity(this, intent);
	}

	/**
	 * 获取需要打开的url
	 *
	 * @return url
	 */
	@Nullable
	private String getLaunchUrl() {
		String scheme = getIntent().getScheme();
		String url = getIntent().getDataString();
		if (!TextUtils.isEmpty(url) && TextUtils.equals(scheme, SCHEME_IBEILIAO_P)) {
			try {
				url = url.replaceFirst(SCHEME_IBEILIAO_P, SCHEME_IBEILIAO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	@Override
	protected void loadLayout() {
		// Applies the load animation before the content view is set, and leaves the status bar
		// setting off.
		isSetStatusBar = false;
		LogUtil.info(System.currentTimeMillis() + ",WelcomeActivity--startInit");
		overridePendingTransition(R.anim.loaddex_anim, R.anim.loaddex_anim);
		setContentView(R.layout.activity_guidepage);
	}

	@Override
	protected void findViewById() {
		// Turns off swipe-to-finish so the launch screen cannot be swiped away.
		mSwipeBackLayout.setCanSwipeFinish(false);
		splashImage = (ImageView) findViewById(R.id.remote_ad);
		remoteText = (TextView) findViewById(R.id.remote_text);
		skipAdText = (TextView) findViewById(R.id.tv_ad_skip);
		notSkipAdText = (TextView) findViewById(R.id.tv_ad_not_skip);
		bottomLogo = (ImageView) findViewById(R.id.iv_bottom_logo);
		bottomLogoLayout = (RelativeLayout) findViewById(R.id.rel_bottom_logo);
		videoView = (BLVideoView) findViewById(R.id.videoView);
		videoLayout = (RelativeLayout) findViewById(R.id.rel_video);
	}

	@Override
	protected void setListener() {
		remoteText.setOnClickListener(this);
		splashImage.setOnClickListener(this);
		skipAdText.setOnClickListener(this);
		notSkipAdText.setOnClickListener(this);
	}

	/**
	 * Clears pending messages on the old handler before replacing it. Without this, on the
	 * onNewIntent path an earlier timeout could still fire.
	 */
	@Override
	protected void processBiz() {
		AppInitializer.initialize(this);
		MobclickAgent.onEvent(this, "ST_PAGE_INDEX");
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = new WelcomeHandler(this);
		if (!ChatLoginHelper.sdkInitialized) {
			ChatLoginHelper.initSdk(getApplicationContext(), true);
		}
		Log.e("initsdk", "========>" + ChatLoginHelper.sdkInitialized);
		SharedPrefs.init(this);
		LogUtil.info(System.currentTimeMillis() + ",WelcomeActivity--endInit");
		SdkInitializer.init(getApplicationContext());
		presenter = new SplashPresenterImpl(this, this);
		// The timeout is scheduled before loadSplash, so it also covers a presenter that never
		// calls back.
		handler.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, SPLASH_DELAY);
		presenter.loadSplash();
		StartupInitializer.start();
	}

	private void showFirstReleaseBadge() {
		if ("huawei".equalsIgnoreCase(ChannelUtil.getChannel(this)) && "4.19.0".equals(ConfigUtil.getVersionName(this))) {
			final View shoufaView = findViewById(R.id.rel_bottom_shoufa);
			shoufaView.setVisibility(View.VISIBLE);
			final Animation anim= AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.anim_actvity_left_exit);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					shoufaView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			shoufaView.postDelayed(new Runnable() {
				@Override
				public void run() {
					shoufaView.startAnimation(anim);
				}
			}, 1800L);
			shoufaView.postDelayed(new Runnable() {
				@Override
				public void run() {
					onGuideFinished();
				}
			}, 1000L);
		}else{
			onGuideFinished();
		}
	}

	private void onGuideFinished() {
	}


	/**
	 * Shows the countdown on the view that countdownSkippable selects. This activity is the
	 * listener, so the countdown finishing arrives in onCountDownCompleted.
	 */
	private void startCountDown() {
		int msgResId = countdownSkippable ? R.string.splash_count_down_skip : R.string.splash_count_down_not_skip;
		CountDownHelper.start(getApplicationContext(), countdownSkippable ? skipAdText : notSkipAdText, msgResId, 1L, 3, this);
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * A click value of 1 reads tracking list 8, and any other value reads list 18. Every URL in
	 * the chosen list is reported.
	 */
	private void trackInmobiEvents(BootimgParseBean.Inmobi inmobi, int click) {
		int index = click == 1 ? 8 : 18; // 如果是第一次曝光需要添加的是 18
		if (inmobi != null && inmobi.eventTracking != null) {
			BootimgParseBean.InmobiUrlBean inmobiUrlBean = inmobi.eventTracking.get(index);
			if (inmobiUrlBean != null && !ListUtil.isEmpty(inmobiUrlBean.urls)) {
				for (String url : inmobiUrlBean.urls) {
					UrlTracker.report(getApplicationContext(), url);
				}
			}
		}
	}


	/**
	 * Ignores taps that come too fast after the previous one. jumpToNext runs before the ad target
	 * opens, so the target sits above the main or login screen.
	 */
	@Override
	public void onClick(View view) {
		if (FastClickUtil.isFastClick()) {
			return;
		}
		int vId = view.getId();
		switch (vId) {
			case R.id.remote_ad:
			case R.id.remote_text:
				adClicked = true;
				recordAdParams();
				jumpToNext();
				if (!TextUtils.isEmpty(clickTarget)) {
					// Links marked for outside opening go to the system's ACTION_VIEW handler. All
					// other links use the in-app router.
					if (!openExternal) {
						Intent intent = UrlRouter.buildIntent(this, clickTarget, false, "post_source_0");
						intent.putExtra("HAS_CLICK_AD", adTrackParams);
						IntentUtil.startActivity(this, intent);
					} else {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(clickTarget));
						IntentUtil.startActivity(this, intent);
					}
					if (hasInmobiTracking) {
						trackInmobiEvents(inmobi, 1);
					}
				}
				// Sent on every ad tap, even when there is no link to open.
				reportAdClick();// 外链点击上报接口
				break;
			// The skipped flag stops the countdown from calling jumpToNext again.
			case R.id.tv_ad_skip:
				skipped = true;
				jumpToNext();
				break;
		}
	}

	/**
	 * If both sources are set, the inmobi values overwrite the shared keys. ad_id keeps its
	 * bootimg value because inmobi does not write that key.
	 */
	private void recordAdParams() {
		if (bootimg != null) {
			adTrackParams.put("ad_action", "1");
			adTrackParams.put("ad_id", bootimg.ad_id + "");
			adTrackParams.put("ad_size", bootimg.width + "*" + bootimg.height);
			adTrackParams.put("ad_position", "2");
			adTrackParams.put("ad_source", "0");
			adTrackParams.put("ad_type", "0");
			adTrackParams.put("ad_url", bootimg.url);
			adTrackParams.put("ad_sort", "1");
			adTrackParams.put("start_time", TimeTracker.currentTime() + "");
		}

		if (inmobi != null) {
			adTrackParams.put("ad_action", "1");
			adTrackParams.put("ad_size", inmobi.width + "*" + inmobi.height);
			adTrackParams.put("ad_position", "2");
			adTrackParams.put("ad_source", "3");
			adTrackParams.put("ad_type", "0");
			adTrackParams.put("ad_url", inmobi.landingPage);
			adTrackParams.put("ad_sort", "1");
			adTrackParams.put("start_time", TimeTracker.currentTime() + "");
		}
	}

	/**
	 * A missing bean sends 0 for its id. The request passes a null callback, so its result is not
	 * handled here.
	 */
	private void reportAdClick() {
		int adId = bootimg == null ? 0 : ParseUtil.toInt(bootimg.ad_id);
		int bootId = bootParseBean == null ? 0 : ParseUtil.toInt(bootParseBean.bootId);
		RequestParams requestParams = new RequestParams(false);
		requestParams.put("ad_id", adId);
		requestParams.put("bootId", bootId);
		HttpManager.getInstance().request(R.string.parent_activityad_click, requestParams, null);
	}

	/**
	 * Removing messages keeps a late timeout from starting a new screen after destroy.
	 */
	@Override
	protected void onDestroy() {
		EventBus.unregister(this);
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}

		releaseVideo();
		CountDownHelper.cancel();

		super.onDestroy();
	}

	/**
	 * Nulling the field makes a second call do nothing. It also tells onResume that no video is
	 * active.
	 */
	private void releaseVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
	}

	@Override
	protected void onStop() {
		if (videoView != null) {
			videoView.pause();
		}

		stopped = true;
		super.onStop();
	}

	/**
	 * If the user leaves during the splash and comes back with no video playing, the screen moves
	 * on instead of showing the splash again. When a video exists, it resumes instead.
	 */
	@Override
	protected void onResume() {
		if (videoView != null) {
			videoView.start();
		} else {
			if (stopped) {
				jumpToNext();
			}
		}
		super.onResume();
	}

	/**
	 * The same guards as the handler, so a tap or skip that already moved on is not repeated.
	 */
	@Override
	public void onCountDownCompleted() {
		LogUtil.debug("onCountDownCompleted");
		if (!adClicked && !skipped) {
			jumpToNext();
		}
	}

	@Override
	public void onCountDown(int countDown) {
	}

	/**
	 * Does not set countdownSkippable, so the countdown uses whatever value the field already
	 * holds.
	 */
	@Override
	public void showSuperKindergartenSplashImage(String url, final String clickUrl) {
		LogUtil.debug(TAG, "showSuperKindergartenSplashImage", new Object[0]);
		kindergartenSplashUrl = url;
		if (!TextUtils.isEmpty(kindergartenSplashUrl)) {
			ImageLoader.loadImage(this, kindergartenSplashUrl, 0, 0, new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
					if (!splashTimedOut) {
						splashShown = true;
						clickTarget = clickUrl;
						bottomLogoLayout.setVisibility(View.GONE);
						splashImage.setImageBitmap(resource);
						startCountDown();
					}
				}
			});
		}
	}

	/**
	 * A media_type of 1 plays video and counts as shown at once, with no timeout check. Any other
	 * value loads an image that is subject to the timeout.
	 */
	@Override
	public void showBeiliaoSplashImage(BootimgParseBean.Bootimg bootimg) {
		LogUtil.debug(TAG, "showBeiliaoSplashImage", new Object[0]);
		this.bootimg = bootimg;

		coverUrl = this.bootimg.cover;
		if (!TextUtils.isEmpty(coverUrl)) {
			if (this.bootimg.media_type == 1) { //视频
				videoLayout.setVisibility(View.VISIBLE);
				videoView.play(coverUrl);
				splashShown = true;
				clickTarget = this.bootimg.url;
				countdownSkippable = (this.bootimg.countdown == 1);
				startCountDown();
			} else { //图片
				ImageLoader.loadImage(this, coverUrl, 0, 0, new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
						if (!splashTimedOut) {
							splashShown = true;
							splashImage.setImageBitmap(resource);
							clickTarget = WelcomeActivity.this.bootimg.url;
							countdownSkippable = (WelcomeActivity.this.bootimg.countdown == 1);
							AdAnalysisManager.postSplashAd(WelcomeActivity.this, WelcomeActivity.this.bootimg);
							startCountDown();
						}
					}
				});
			}
		}
	}

	/**
	 * An inmobi splash is always skippable. Its exposure is tracked with click 0, which reads list
	 * 18.
	 */
	@Override
	public void showInmobiSplashImage(BootimgParseBean.Inmobi inmobi) {
		LogUtil.debug(TAG, "showInmobiSplashImage", new Object[0]);
		this.inmobi = inmobi;

		if (!TextUtils.isEmpty(this.inmobi.url)) {
			ImageLoader.loadImage(this, this.inmobi.url, 0, 0, new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
					if (!splashTimedOut) {
						splashShown = true;
						splashImage.setImageBitmap(resource);
						trackInmobiEvents(WelcomeActivity.this.inmobi, 0);
						AdAnalysisManager.postSplashAd(WelcomeActivity.this, WelcomeActivity.this.inmobi);
						clickTarget = WelcomeActivity.this.inmobi.landingPage;
						countdownSkippable = true;
						hasInmobiTracking = true;
						openExternal = WelcomeActivity.this.inmobi.openExternal;
						startCountDown();
					}
				}
			});
		}
	}

	/**
	 * Only logs. splashShown stays false, so the timeout moves on after SPLASH_DELAY.
	 */
	@Override
	public void onSplashImageEmpty() {
		LogUtil.debug(TAG, "onSplashImageEmpty", new Object[0]);
	}

	/**
	 * Skips finish when the activity is already finishing.
	 */
	public void onEvent(FinishActivityEvent event) {
		if (event != null && !isFinishing())
			finish();
	}

	@Override
	public void onEventMainThread(MainThreadEvent obj) {
	}


	/**
	 * Replaces the default transition of the activity that was just started.
	 */
	private void applyFadeTransition() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
