/*
 * Shows a full-screen, swipeable viewer for a list of picture URLs, some of which can be video
 * thumbnails, and runs save, share, add-to-memory, delete and open-detail actions on the picture
 * currently shown. processBiz reads the intent extras and builds picUrls from one of three
 * sources: a plain "pics" list, a BabyMemoryBean, or chat ImageShowBeans. ImagePagerAdapter
 * renders pages from picUrls, and every action indexes that list, and the lists aligned with it,
 * by currentIndex. Page changes and deletions post message 1 to MainHandler, which rewrites the
 * "n/total" title and the caption. Network replies come back through the shared
 * PicOperationCallback, and a successful delete goes through removeMemory, which rebuilds the
 * adapter. Exits go through exitPreview, and dispatchTouchEvent can also finish the activity on a
 * left-edge swipe.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.R;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.MemoryDeletedEvent;
import com.ralvodor.event.PicAddedEvent;
import com.ralvodor.helper.ImageFileUtil;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.http.DownloadListener;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.LifePicAddParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.tracker.traffic.TrafficTracker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FileCopyUtil;
import com.ralvodor.util.IconFontHelper;
import com.ralvodor.util.ImageOptionsFactory;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlUtil;
import com.ralvodor.util.ViewHelper;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.v3.request.LifeRequest;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;
import com.ralvodor.view.HackyViewPager;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.WaterMarkView;
import com.ralvodor.view.dialog.ActionListDialog;
import com.bm.library.photoview.SmoothImageView;
import com.imageloader.DisplayConfig;
import com.imageloader.ImageFetcher;
import com.imageloader.ImageLoader2;
import com.imageloader.assist.FailReason;
import com.imageloader.listener.ImageLoadListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import easemob.ext.bean.ImageShowBean;
import easemob.ext.cache.ImageCache;
import easemob.ext.task.DownloadImageTask;
import easemob.ext.task.LoadLocalImageTask;
import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * <p>
 * 大图浏览页面
 * </p>
 */
public class BigImageActivity extends FrameBaseActivity {

    /**
     * Message code MainHandler uses to copy an already downloaded video into the camera directory.
     * Code 1 is sent as a literal and refreshes the title and caption.
     */
    private static final int MSG_SAVE_VIDEO = 2;

    /**
     * Limit on the absolute vertical velocity of an edge swipe, in pixels per second because
     * computeVelocity uses units of 1000. A faster vertical flick does not finish the activity.
     */
    private static final int MAX_VELOCITY = 1000;
    /**
     * Raw pixels the finger must travel right from the touch-down point before the edge swipe
     * finishes. For example, down at x=10 and moved to x=240 gives an offset of 230, which passes.
     */
    private static final int SWIPE_MIN_DISTANCE = 220;
    /**
     * Allowed vertical drift during the edge swipe. The offset must lie strictly between -100 and
     * 100 pixels.
     */
    private static final int SWIPE_MAX_OFFSET = 100;

    // 左边缘触发返回手势的宽度
    private static final int EDGE_WIDTH = 30;

    private HackyViewPager mViewPager;
    private View mTopMoreButton;

    private ImagePagerAdapter mPagerAdapter;

    /**
     * Obtained lazily in trackTouch on the first dispatched event and recycled on ACTION_UP, so it
     * is null between gestures.
     */
    private VelocityTracker velocityTracker;

    /**
     * A MainHandler created in processBiz and set to null in onDestroy. removeMemory checks for
     * null, so a delete reply that arrives after destruction does nothing.
     */
    private Handler handler;

    private String babyId;

    /**
     * Index into picUrls of the page on screen. onPageSelected sets it, and every action uses it
     * to pick the URL, the memory id and the entries of the babyMemory per-picture lists.
     */
    private int currentIndex;

    // bigimage查看的bean
    private BabyMemoryBean babyMemory;

    /**
     * Set only in chat mode. It stays index-aligned with picUrls because processBiz rebuilds
     * picUrls from each bean's remoteUrl in order.
     */
    private List<ImageShowBean> chatImages;

    private ImageLoader2 imageLoader;
    private DisplayConfig displayOptions;

    private static final int MODE_CHAT_DETAIL = 1;

    /**
     * Caption under memory pictures, filled from babyMemory.texts at the current index.
     */
    private TextViewConsume mContentText;

    /**
     * The list the adapter counts and indexes. When it comes from babyMemory it is the same list
     * object as babyMemory.pics, so removals in removeMemory shrink that list too.
     */
    private List<String> picUrls;
    /**
     * URL captured in onClick and sent by requestAddToMemory.
     */
    private String picUrl;
    /**
     * "1" when no replyid extra was given, "2" otherwise, including when replyId is "0". It is
     * sent with the add request.
     */
    private String replyType;
    /**
     * Starts as "0", but processBiz overwrites it with the "replyid" extra, which can be null,
     * whenever a non-empty "pics" list is passed.
     */
    private String replyId = "0";
    /**
     * Owner id taken from the "rid" extra. onClick replaces it with replyId when replyId is set
     * and not "0", and the add request is only sent while it is non-null.
     */
    private String replyTargetId;

    /**
     * playVideo sets these from the last 20 characters of the video data string. MSG_SAVE_VIDEO
     * copies videoPath into the camera directory as videoName plus ".mp4".
     */
    private String videoPath = "";
    private String videoName = "";
    private String uniqueId;
    /**
     * Read from the COMMUNITY_SHARE_* extras only when the "ishuati" extra is true.
     */
    private String shareId;
    private String shareContent;
    private String shareUrl;

    private String postId;
    /**
     * Chat mode: the background is transparent, pages load from chatImages, and exitPreview runs a
     * SmoothImageView transform instead of the slide-out animation.
     */
    private boolean fromChat;
    /**
     * Set once the add tooltip has been shown, so showAddTip pops it at most once per activity
     * instance.
     */
    private boolean addTipShown = false;
    /**
     * bigimage 是否通过点击聊天中界面点进来的
     */
    private boolean isClassChatList = false;

    /**
     * Chat-mode map from page position to its photo view, filled as pages are instantiated.
     * exitPreview looks up the current position here to animate the close.
     */
    private SparseArray<SmoothImageView> smoothImageViews;
    /**
     * Becomes true after the first page instantiated in chat mode gets the chat bean's geometry.
     * Later pages skip that setup.
     */
    private boolean smoothViewsReady;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;

    private LinearLayout buttonsLayout;

    private View backButton;
    private View addButton;
    private View moreButton;
    private View shareButton;
    private TextView titleView;
    private int lastInstantiatedPosition;

    private boolean jsClickEnabled;

    /**
     * Each dialog is built on first use and reused afterwards.
     */
    private ActionListDialog menuDialog;
    private ActionListDialog detailDialog;

    /**
     * The "from" extra. When true, both bars start hidden unless chat mode forces the top bar on,
     * and showAddTip never shows.
     */
    private boolean fromFlag = false;

    // 记录该页面产生的流量
    long startTraffic;

    // 触摸坐标
    private float touchDownX;
    private float touchDownY;
    /**
     * Latest raw position of a move event, used only to compute the offset from the touch-down
     * point.
     */
    private float touchX;
    private float touchY;

    /**
     * One callback serves both the add and the delete request. onSuccess tells them apart by the
     * request id.
     */
    private HttpCallback responseCallback = new PicOperationCallback();

    /**
     * 是否话题
     */
    private boolean isTopicPost = false;

    /**
     * 缓存的时间戳id
     */
    private ArrayList<String> memoryIds = new ArrayList<String>();

    /**
     * Starts at 1 and grows with each selected page. It is only logged.
     */
    private int pageChangeCount = 1;

    @Override
    protected void initStatusBar() {

    }

    /**
     * Chat entries open with no enter animation, so the SmoothImageView transform set up in
     * instantiateItem is the only visible transition. The traffic snapshot taken below is
     * subtracted in onDestroy.
     */
    @Override
    protected void loadLayout() {
        MobclickAgent.onEvent(this, "ST_PAGE_BIGPHOTO");
        fromChat = getIntent().getBooleanExtra("fromChat", false);
        overridePendingTransition(fromChat ? 0 : R.anim.bigimage_in, 0);

        canSetStatusBarFontColor = false;
        setContentView(R.layout.bigimage);
        startTraffic = TrafficTracker.getTotalBytes(this);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.txt_title);
        mViewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        mContentText = (TextViewConsume) findViewById(R.id.text_content);
        topBar = (RelativeLayout) findViewById(R.id.rel_top);
        bottomBar = (RelativeLayout) findViewById(R.id.rel_bottom);
        buttonsLayout = (LinearLayout) findViewById(R.id.lin_buttons);
        mTopMoreButton = findViewById(R.id.btn_top_more);

        shareButton = findViewById(R.id.text_share_btn);
        addButton = findViewById(R.id.text_add_btn);
        moreButton = findViewById(R.id.text_more_btn);

        ((View) mViewPager.getParent()).setBackgroundResource(fromChat ? R.color.transparent : R.color.black);
        setStatusBarRescoure(fromChat ? R.color.black : R.color.translucent);

        ColorStateList colorList = ContextCompat.getColorStateList(this, R.drawable.selector_color_lightgray);
        float textSize = getResources().getDimension(R.dimen.back_text_left);

        new IconFontHelper(backButton).setIcon("U", R.string.back).apply(null);
        new IconFontHelper(shareButton).setIcon("|", R.string.share).setColors(colorList, colorList)
                .setSizes(textSize, textSize).apply(null);
        new IconFontHelper(addButton).setIcon("}", R.string.bigimage_add).setColors(colorList, colorList)
                .setSizes(textSize, textSize).apply(null);
        new IconFontHelper(moreButton).setIcon("t", R.string.more).setColors(colorList, colorList)
                .setSizes(textSize, textSize).apply(null);
        TextView backTextView = (TextView) mFindViewById(backButton, R.id.text_back);
        backTextView.setTextColor(getColorById(R.color.white));
    }

    @Override
    protected void setListener() {
        // A swipe-back gesture finishes with the right-exit animation and skips exitPreview, so it
        // sets no result and runs no chat transform.
        mSwipeBackLayout.setSwipeCallback(new SwipeBackLayout.SwipeCallback() {

            @Override
            public void onSwipeBack() {
                finish();
                overridePendingTransition(0, R.anim.anim_actvity_right_exit);
            }
        });
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        mTopMoreButton.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentIndex = arg0;
                // Message 1 makes MainHandler rewrite the title counter and caption for the new
                // index, and re-enable the add button.
                handler.sendEmptyMessage(1);
                pageChangeCount++;
                LogUtil.info("familyListParseBean", "currItem" + mViewPager.getCurrentItem() + "==" + pageChangeCount);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void processBiz() {
        // Created before any adapter is set and before the postDelayed calls below, because those
        // calls and the page listener post to it.
        handler = new MainHandler(this);


        // Both bars start hidden. The delayed runnables below slide in the bars this mode shows.
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        imageLoader = ImageLoader2.getInstance();
        displayOptions = ImageOptionsFactory.getBigImageOptions();

        // A non-empty "pics" list builds a first adapter and reads the share and reply extras. The
        // memory and chat branches below can replace that adapter.
        picUrls = (ArrayList<String>) getIntent().getSerializableExtra("pics");
        int position = getIntent().getIntExtra("position", 0);
        memoryIds.clear();
        // The "BabyMemoryID" extra replaces the list and can leave it null. deleteCurrent checks
        // for null before use.
        memoryIds = getIntent().getStringArrayListExtra("BabyMemoryID");
        if (picUrls != null && !picUrls.isEmpty()) {
            // The title starts at "1/total" whatever the start position is. MainHandler rewrites
            // it when a page is selected.
            titleView.setText("1/" + picUrls.size());

            mPagerAdapter = new ImagePagerAdapter(this);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(position);
            fromFlag = getIntent().getBooleanExtra("from", false);
            uniqueId = getIntent().getStringExtra("unique_id");

            isTopicPost = getIntent().getBooleanExtra("ishuati", false);
            if (isTopicPost) {
                shareId = getIntent().getStringExtra("COMMUNITY_SHARE_ID");
                shareContent = getIntent().getStringExtra("COMMUNITY_SHARE_CONTENT");
                shareUrl = getIntent().getStringExtra("COMMUNITY_SHARE_URL");
                jsClickEnabled = getIntent().getBooleanExtra("COMMUNITY_JS_CLICK", false);
            }
            // 评论中的图片点击加入生活相册
            replyId = getIntent().getStringExtra("replyid");
            postId = getIntent().getStringExtra("post_id");
        }

        // 是否展示添加提示层
        isClassChatList = getIntent().getBooleanExtra("isClassChatList", false);
        babyId = getIntent().getStringExtra("babyId");
        LogUtil.info("familyListParseBean", "bigimageActivity" + babyId);
        // rid表示文件归属ID
        replyTargetId = getIntent().getStringExtra("rid");
        // When a memory bean is passed, its pics become picUrls and a new adapter is built over
        // them. This overrides any "pics" list.
        babyMemory = (BabyMemoryBean) getIntent().getParcelableExtra("BabyMemoryBean");
        // 生活相册进入大图浏览标识
        boolean bigimageFromLife = getIntent().getBooleanExtra("ATY_BABYMEMORY", false);

        String content = null;
        if (babyMemory != null) {
            LogUtil.verbose((Object) "memoryBean.unique_id");
            addButton.setVisibility(View.GONE);
            picUrls = babyMemory.pics;
            LogUtil.debug("memoryBean=" + babyMemory);
            titleView.setText("1/" + picUrls.size());
            mPagerAdapter = new ImagePagerAdapter(this);
            mViewPager.setAdapter(mPagerAdapter);
            // Keeps three pages on each side alive, so nearby memory pages and their load state
            // are not torn down while swiping.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setCurrentItem(position);
            uniqueId = babyMemory.unique_id;


            mContentText.setVisibility(View.VISIBLE);
            // Caption for the starting position. The texts list is read at the same index as
            // picUrls.
            if (babyMemory.texts != null && !babyMemory.texts.isEmpty()) {
                content = babyMemory.texts.get(position);
            }
        } else {
            mContentText.setVisibility(View.GONE);
        }
        ExpressionUtil.getInstance(this).setText(mContentText, content);

        // Both bars are shown unless fromFlag is set. Chat mode below then forces bottom off and
        // top on.
        boolean showBottomBar = fromFlag ? false : true;
        boolean showTopBar = fromFlag ? false : true;
        if (fromChat) {
            chatImages = getIntent().getParcelableArrayListExtra("chatpics");
            // Chat mode expects no "pics" list and a non-null chatImages list. Otherwise it logs
            // an error and keeps whatever picUrls already holds.
            if (picUrls != null && !picUrls.isEmpty() || chatImages == null) {
                LogUtil.error("pics should not be null, pics=" + picUrls);
            } else {
                // 只取大图地址进行载入
                picUrls = new ArrayList<String>();
                for (ImageShowBean imageShowBean : chatImages) {
                    LogUtil.verbose((Object) (imageShowBean.remoteUrl + ""));
                    picUrls.add(imageShowBean.remoteUrl);
                }
                mPagerAdapter = new ImagePagerAdapter(this);
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setCurrentItem(position);
            }
            titleView.setText("1/" + picUrls.size());
            mTopMoreButton.setVisibility(View.VISIBLE);
            showBottomBar = false;
            showTopBar = true;
        } else {
            mTopMoreButton.setVisibility(View.VISIBLE);
        }
        // Pages opened from a web view never show the bottom bar, but the top bar still follows
        // the rules above.
        boolean isFromH5 = getIntent().getBooleanExtra("H5_IMG_VIEWER", false);

        if (!showBottomBar || isFromH5) {
            bottomBar.setVisibility(View.GONE);
        } else {
            // After 400 ms the bar slides up from one full bar height below its place, over 300
            // ms.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Animation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    mShowAction.setDuration(300);
                    bottomBar.startAnimation(mShowAction);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }, 400);
        }

        if (!showTopBar) {
            topBar.setVisibility(View.GONE);
        } else {
            // After 400 ms the top bar slides down from one bar height above, and when it lands,
            // class-chat entries try to show the add tooltip.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Animation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    mShowAction.setDuration(300);
                    mShowAction.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (isClassChatList) {
                                showAddTip();
                            }
                        }
                    });
                    topBar.startAnimation(mShowAction);
                    topBar.setVisibility(View.VISIBLE);
                }
            }, 400);
        }

        // This last check decides the add button's visibility. It can re-show the button that the
        // memory branch hid, when a babyId is present and the page was not opened from the life
        // album.
        if (TextUtils.isEmpty(babyId) || bigimageFromLife || isTopicPost) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                exitPreview();
                break;
            case R.id.btn_top_more:
            case R.id.text_more_btn:
                showMoreMenu();
                break;
            case R.id.text_share_btn:
                shareImage();
                break;
            case R.id.text_add_btn:// added to baby memory
                // Adding needs a logged-in user. Otherwise login starts and nothing is sent.
                if (LoginHelper.getLoginState() == LoginHelper.STATE_LOGGED_OUT) {
                    LoginHelper.startLogin(this);
                    return;
                }
                picUrl = picUrls.get(currentIndex);
                replyType = null == replyId ? "1" : "2";
                // A reply id replaces the "rid" target only when it is set and not the default
                // "0".
                if (null != replyId && !"0".equals(replyId)) {
                    // 有replyid则使用replyid, 无则使用rid
                    replyTargetId = replyId;
                }
                // For memory pictures the target becomes the rid at the current index, the success
                // toast shows, and the switch is left without calling requestAddToMemory.
                if (babyMemory != null) {
                    replyTargetId = babyMemory.ridList.get(currentIndex) + "";
                    ToastUtil.show(this, getString(R.string.bigimage_add_success));
                    break;
                } else if (replyTargetId != null && mPagerAdapter != null && mPagerAdapter.isLoaded(currentIndex)) {
                    // 图片已经加载出来以后才能加入
                    addButton.setEnabled(false);
                    requestAddToMemory();
                }
                LogUtil.info(currentPageName,
                        "paramrid=" + replyTargetId + ",replyid=" + replyId + ",paramurl=" + picUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Shares the current picture with a kindergarten watermark. onPreExecute captures the URL on
     * the main thread, the background step loads the bitmap and composes the watermark, and
     * onResult shares the composed file. An empty result, which is returned when no kindergarten
     * style exists, shares the plain URL. Any Throwable during loading or composing also falls
     * back to the plain URL.
     */
    @SuppressLint("StaticFieldLeak")
    private void shareImage() {
        final BigImageActivity activity = this;
        new AsyncTask<String, Integer, String>() {

            String url;

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    Bitmap bm = ImageFetcher.loadBitmap(activity, url);
                    result = composeWatermark(activity, bm);
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = url;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                url = picUrls.get(currentIndex);
                ProgressDialogUtil.show(activity, "正在处理，请稍候...", false);
            }

            protected void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    shareFile(result);
                } else {
                    shareFile(url);
                }
                ProgressDialogUtil.dismiss();
            }
        }.execute();
    }

    /**
     * Draws the bitmap and logo at screen width minus 20 dp, keeping the aspect ratio. For
     * example, 1080 px minus 60 px (20 dp at density 3) gives 1020, and a 2000x1500 bitmap becomes
     * 1020x765. The result is saved as a PNG named by the current millisecond, and both bitmaps
     * are recycled after the save. If saveBitmap returns null, the generated path is still
     * returned. Exceptions here, including a null currentClass, propagate to shareImage's catch.
     */
    private String composeWatermark(Context activity, Bitmap bm) throws Exception, OutOfMemoryError {
        String result;
        KindergartenStyleBean style = SkinManager.getKindergartenStyle(activity);
        if (style == null) {
            result = "";
        } else {
            result = StorageUtil.getShareDir() + "/" + System.currentTimeMillis() + ".png";
            Bitmap watermark = BitmapFactory.decodeFile(style.timelineBrandLogoLocalPath);
            String name = ClassLifePresenter.currentClass.kindergartenname;
            int width = DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, 20);
            int height = width * bm.getHeight() / bm.getWidth();
            Bitmap newbm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newbm);
            WaterMarkView.WaterMarkDrawable drawable = new WaterMarkView.WaterMarkDrawable(activity, bm, watermark);
            drawable.text = name;
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            File target = ImageFileUtil.saveBitmap(result, newbm, true);
            bm.recycle();
            newbm.recycle();
            if (target != null) {
                result = target.getAbsolutePath();
            }
        }
        return result;
    }

    /**
     * Memory pictures go through ShareUtil.share with the memory's unique id, the picture index
     * and rtid. Other pictures are shared by path alone.
     */
    private void shareFile(String path) {
        if (babyMemory != null) {
            ShareUtil.share(this, getString(R.string.share_img_text), path, "",
                    uniqueId, 8, currentIndex, true, "", babyMemory.rtid);
        } else {
            ShareUtil.shareWithoutImage(this, path, false);
        }
    }

    /**
     * 显示更多menu
     */
    private void showMoreMenu() {
        // A memory picture with a linked post, meaning an rtid that is neither empty nor "0", gets
        // the menu with "view detail". A memory picture without one gets download and delete.
        // Pictures from other sources get a save-only menu.
        if (babyMemory != null) {
            String rtid = babyMemory.rtidList.get(currentIndex);
            if (!TextUtils.isEmpty(rtid) && !TextUtils.equals("0", rtid)) {
                showMenu(MODE_CHAT_DETAIL);
            } else {
                showDownloadMenu();
            }
        } else {
            showMenu(0);
        }
    }

    /**
     * 显示下载menu
     */
    private void showDownloadMenu() {
        // Built and registered with addDialog once. Item 0 saves the picture and item 1 deletes
        // it.
        if (menuDialog == null) {
            ArrayList<String> moreMenuItems = new ArrayList<String>();
            menuDialog = new ActionListDialog(this);
            moreMenuItems.add(getString(R.string.bigimage_download));
            moreMenuItems.add(getString(R.string.delete));
            ActionListDialog.ItemClickListener menuClickListener = new ActionListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View v, int pos) {
                    switch (pos) {
                        case 0:
                            saveImage();
                            break;
                        case 1:
                            deleteCurrent();
                            break;
                    }
                }
            };
            menuDialog.setItems(moreMenuItems);
            menuDialog.setOnItemClickListener(menuClickListener);
            addDialog(menuDialog);
        }
        if (menuDialog != null) {
            menuDialog.show();
        }
    }

    /**
     * 显示menu,并按mode不同进行设置
     *
     * @param mode 当前模式
     */
    private void showMenu(int mode) {
        // The dialog is built on the first call and reused on later calls.
        switch (mode) {
            case MODE_CHAT_DETAIL:// 有关联动态，可查看详情
                if (detailDialog == null) {
                    ArrayList<String> moreMenuItems = new ArrayList<String>();
                    detailDialog = new ActionListDialog(this);
                    moreMenuItems.add(getString(R.string.bigimage_todetail));
                    ActionListDialog.ItemClickListener menuClickListener = new ActionListDialog.ItemClickListener() {

                        @Override
                        public void onItemClick(View v, int pos) {
                            // Positions match the order the items are added: detail first, then
                            // download, then delete.
                            switch (pos) {
                                case 0:
                                    openDetail();
                                    break;
                                case 1:
                                    saveImage();
                                    break;
                                case 2:
                                    deleteCurrent();
                                    break;
                            }
                        }
                    };
                    moreMenuItems.add(getString(R.string.bigimage_download));
                    moreMenuItems.add(getString(R.string.delete));
                    detailDialog.setItems(moreMenuItems);
                    detailDialog.setOnItemClickListener(menuClickListener);
                }
                break;
            default:// 只有存储功能
                if (detailDialog == null) {
                    detailDialog = new ActionListDialog(this);
                    ArrayList<String> moreMenuItems = new ArrayList<String>();
                    moreMenuItems.add(getString(R.string.bigimage_download));
                    detailDialog.setItems(moreMenuItems);
                    ActionListDialog.ItemClickListener menuClickListener = new ActionListDialog.ItemClickListener() {

                        @Override
                        public void onItemClick(View v, int pos) {
                            switch (pos) {
                                case 0:
                                    saveImage();
                                    break;
                            }
                        }
                    };
                    detailDialog.setOnItemClickListener(menuClickListener);
                }
                break;
        }
        if (detailDialog != null) {
            addDialog(detailDialog);
            detailDialog.show();
        }
    }

    private void deleteCurrent() {
        // Nothing happens when memoryIds is null or empty, or when the index is beyond it, because
        // the ids list can be shorter than picUrls.
        if (memoryIds != null && !memoryIds.isEmpty()) {
            if (currentIndex < memoryIds.size()) {
                deleteRemote(memoryIds.get(currentIndex));
            }
        }
    }

    /**
     * 打开动态详情
     */
    private void openDetail() {
        // An rstyle of "5" opens TopicDetailActivity with rtid as its id. Any other style opens
        // ClassChatDetailActivity with a CheckinClassBean whose timelineid is rtid.
        if (babyMemory != null) {
            Intent intent = new Intent();
            String rstyle = babyMemory.rstyleList.get(currentIndex);
            String rtid = babyMemory.rtidList.get(currentIndex);
            if ("5".equals(rstyle)) {
                intent.setClass(this, TopicDetailActivity.class);
                intent.putExtra("id", rtid);
            } else {
                intent.setClass(this, ClassChatDetailActivity.class);
                CheckinClassBean bean = new CheckinClassBean();
                bean.timelineid = rtid;
                intent.putExtra("classInfo", bean);
            }
            startActivity(intent);
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // A picture with an entry in videoMap is a video thumbnail, so saving means downloading or
        // copying the video through playVideo(true).
        if (babyMemory != null && babyMemory.videoMap != null
                && babyMemory.videoMap.get(picUrls.get(currentIndex)) != null) {
            playVideo(true);
        } else {
            MobclickAgent.onEvent(this, "CLK_PICDOWNLOAD");
            // The file name is the MD5 of the URL, so saving the same URL twice hits the same file
            // and skips the second download. A timestamp name is used only if the key comes back
            // empty.
            String imgKey = getImgKey(picUrls.get(currentIndex));
            LogUtil.error("IMGMD5", "imgKey----" + imgKey);
            String outFileName = TextUtils.isEmpty(imgKey) ?
                    String.format("%s.jpg", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())) :
                    String.format("%s.jpg", imgKey);
            final File outFile = new File(StorageUtil.getCameraDir(), outFileName);
            // A non-empty file already at that name counts as saved, and only the success toast
            // shows.
            if (outFile != null && outFile.exists() && outFile.length() > 0) {// 已经下载
                ToastUtil.show(getApplicationContext(),
                        getString(R.string.bigimage_save_success, "/sdcard/DCIM/Camera/"), Toast.LENGTH_LONG);
                LogUtil.error("IMGMD5", "outFile----" + outFile.getAbsolutePath());
            } else {// 尚未下载
                // The "downloading" toast appears only when a network is available, but the
                // download is started either way. Its failure toast covers the offline case.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.bigimage_downloading),
                            Toast.LENGTH_SHORT);
                }
                HttpManager.getInstance().download(picUrls.get(currentIndex), outFile, new DownloadListener() {

                    @Override
                    public void onProgress(int id, float progress, long fileSize) {
                        LogUtil.info(String.format("action=%s,process=%s,filesize=%s", id, progress, fileSize));
                    }

                    @Override
                    public void onSuccess(int id, String data) {
                        // The new file is passed to StorageUtil.scanFile before the success toast.
                        StorageUtil.scanFile(outFile.getAbsolutePath(), BigImageActivity.this);
                        ToastUtil.show(getApplicationContext(),
                                getString(R.string.bigimage_save_success, "/sdcard/DCIM/Camera/"),
                                Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFailure(int id, Throwable error) {
                        ToastUtil.show(getApplicationContext(), R.string.bigimage_save_fail);
                    }
                });
            }
        }
    }

    /**
     * Empty ids are ignored. The server's reply is handled by responseCallback, which removes the
     * page on success.
     */
    private void deleteRemote(String remoteId) {
        if (!TextUtils.isEmpty(remoteId)) {
            new LifeRequest().deleteMemory(babyId, remoteId, responseCallback);
        }
    }

    /**
     * 获取图片的MD5
     *
     * @param url 图片地址
     * @return imgName
     */
    public static String getImgKey(String url) {
        String imgName;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(url.getBytes("UTF-8"));
            byte[] b = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            imgName = sb.toString();

        } catch (Exception e) {
            // 异常时直接取url最后名称为图片key
            try {
                String[] sets = url.split("/");
                String[] subSets = sets[sets.length - 1].split("\\.");
                imgName = subSets[0];
            } catch (Throwable e1) {
                imgName = String.format("%s.jpg", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
            }
        }
        return imgName;
    }

    /**
     * 加入班级聊天到记忆库之后的弹出tooltip动画
     */
    private void showAddTip() {
        // The tooltip shows only when it has not shown in this instance, the stored counter is
        // still 0, and the page is neither fromFlag nor from chat.
        boolean toolTipShowed = false;
        int toolTipNum = SharedPrefs.getInt("addto_babymemory_first", 0);
        if (addTipShown || toolTipNum >= 1 || fromFlag || fromChat) {
            toolTipShowed = true;
        }

        if (!toolTipShowed) {
            addTipShown = true;
            // add tips to add
            Bitmap tooltipBm = BitmapFactory.decodeResource(this.getResources(), R.drawable.addtomemory_tiptext);
            // The popup uses the bitmap's width and twice its height, anchored to the add button
            // with the given fractional offsets.
            PopupWindow tooltip = ViewHelper.showTipPopup(this, tooltipBm,
                    tooltipBm.getWidth(),
                    tooltipBm.getHeight() * 2,
                    addButton, -0.1f, -0.8f);
            // Bobs between 10% above and 10% below its place, reversing forever with 550 ms per
            // leg.
            Animation tooltipMoveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -0.1f,
                    Animation.RELATIVE_TO_SELF, 0.1f);
            tooltipMoveAnim.setRepeatMode(Animation.REVERSE);
            tooltipMoveAnim.setRepeatCount(Animation.INFINITE);
            tooltipMoveAnim.setDuration(550);
            // The counter is bumped only when the popup has a content view, so a failed popup can
            // be tried again on a later visit.
            if (tooltip != null && tooltip.getContentView() != null) {
                tooltip.getContentView().startAnimation(tooltipMoveAnim);
                SharedPrefs.putInt("addto_babymemory_first", toolTipNum + 1);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 5001 with a memoryId means another screen deleted that memory, so the page
        // is dropped here as well.
        if (resultCode == 5001 && data != null) {
            if (!TextUtils.isEmpty(data.getStringExtra("memoryId"))) {// 删除
                // 移除成功后刷新界面并更新缓存
                removeMemory(data.getStringExtra("memoryId"));
            }
        }
        // Share results are forwarded to the share SDK only when the intent carries data.
        if (data != null)
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the title refresh and the video copy on the main thread. The weak reference lets a
     * message that arrives after the context is collected do nothing.
     */
    private class MainHandler extends Handler {

        private WeakReference<Context> contextRef;

        public MainHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context ctx = contextRef.get();
            if (ctx == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    addButton.setEnabled(true);
                    // With one picture the index is forced to 0, and the title reads
                    // "index+1/total" otherwise. For example, 5 pictures at index 2 show "3/5".
                    if (picUrls.size() == 1) {
                        currentIndex = 0;
                    }
                    int count = picUrls.size() > 1 ? currentIndex + 1 : picUrls.size();
                    currentIndex = picUrls.size() > 1 ? currentIndex : 0;
                    titleView.setText(count + "/" + picUrls.size());
                    // The caption is read at the same index, which relies on texts staying aligned
                    // with picUrls. removeMemory keeps them aligned.
                    if (babyMemory != null && babyMemory.texts != null) {
                        String content = babyMemory.texts.get(currentIndex);
                        ExpressionUtil.getInstance(BigImageActivity.this).setText(mContentText, content);
                    }
                    break;
                case MSG_SAVE_VIDEO:
                    String targetFile = StorageUtil.getCameraDir() + "/" + videoName + ".mp4";
                    // A copy failure is only logged, and no toast tells the user.
                    try {
                        FileCopyUtil.copyFile(videoPath, targetFile);
                        ToastUtil.show(getApplicationContext(),
                                R.string.VideoDownloadAct_downloadvideo_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.warn(BigImageActivity.class.getSimpleName(),
                                "mHandler, SAVE_FILE error", e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both replies are first parsed as LifePicAddParseBean to read errcode and errmsg. An
     * unparsable body gives code -1 and a null message.
     */
    private class PicOperationCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int id, String data) {
            LifePicAddParseBean rootBean;
            int code;
            String message;
            rootBean = JsonUtil.fromJson(data, LifePicAddParseBean.class);
            code = rootBean == null ? -1 : rootBean.errcode;
            message = rootBean == null ? null : rootBean.errmsg;
            switch (id) {
                case R.string.parent_lifetime_delete:
                    MemoryBabyDeleteParseBean memoryDeleteBean;
                    // Only code 0 counts as a delete. The body is parsed again for the deleted id,
                    // which is then broadcast, removed from this pager and confirmed with a toast.
                    if (code == 0) {
                        memoryDeleteBean = JsonUtil.fromJson(data, MemoryBabyDeleteParseBean.class);
                        if (memoryDeleteBean != null) {
                            // 发送移除成功的消息，生活相册更新widget，删除成功，更新缓存
                            EventBus.post(new MemoryDeletedEvent(memoryDeleteBean.id));
                            // 移除成功后刷新界面并更新缓存
                            removeMemory(memoryDeleteBean.id);
                            ToastUtil.show(BigImageActivity.this, getString(R.string.delete_success));
                        }
                    }
                    break;
                case R.string.parent_lifetime_pic_add:
                    LifePicAddParseBean beanPic = JsonUtil.fromJson(data, LifePicAddParseBean.class);
                    // On success the add button is re-enabled. On failure it stays disabled until
                    // the next page selection, and the error goes to HttpErrorHandler.
                    if (code == 0) {// 添加成功
                        ToastUtil.show(BigImageActivity.this, getString(R.string.bigimage_addpic_success));
                        EventBus.post(new PicAddedEvent());
                        addButton.setEnabled(true);
                    } else {
                        HttpErrorHandler.handle(BigImageActivity.this.getApplication(), code, message);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The size comes from the bitmap the adapter recorded for this page. It reads 0 when unknown,
     * but onClick calls this method only after isLoaded.
     */
    private void requestAddToMemory() {
        new LifeRequest().addPicture(this,
                false,
                picUrl,
                replyTargetId,
                replyType,
                mPagerAdapter.getLoadedWidth(currentIndex),
                mPagerAdapter.getLoadedHeight(currentIndex),
                babyId,
                responseCallback);
    }

    /**
     * Works only for memory pages with a videoMap. The local name is the last 20 characters of the
     * video's data string, or all of it when shorter. For example, a 50-character string gives
     * substring(30). If the map has no entry, videoPath keeps its previous value.
     */
    private void playVideo(boolean isDownload) {
        if (babyMemory != null && babyMemory.videoMap != null) {
            LifeListParseBean.VideoInfo videoInfo = babyMemory.videoMap.get(picUrls
                    .get(currentIndex));
            String original_definition = "";
            if (videoInfo != null) {
                String videoDate = videoInfo.data;
                int videoNameStartIndex = videoDate.length() > 20 ? videoDate.length() - 20 : 0;
                videoName = videoDate.substring(videoNameStartIndex);
                videoPath = StorageUtil.getVideoDir() + "/"
                        + videoName;
                original_definition = videoInfo.original_definition;
            }
            // With the file on disk, false plays it locally and true copies it through
            // MSG_SAVE_VIDEO. Without the file, VideoDownloadAct is started for result 888, with a
            // detail bean built from the memory and the video info and with the "download" flag
            // saying whether to download at once.
            if (FileCopyUtil.exists(videoPath)) {// 本地路径存在
                if (!isDownload) {// 回看视频
                    Intent intent = new Intent(BigImageActivity.this,
                            BabyVideoPlayActivity.class);
                    intent.putExtra("pathVideo", videoPath);
                    intent.putExtra("isOnLine", false);
                    intent.putExtra("path", videoPath);
                    intent.putExtra("isRecordEnter", false);
                    intent.putExtra("canshare", false);
                    intent.putExtra("autostart", true);
                    intent.putExtra("video_definition", original_definition);
                    startActivity(intent);
                } else {// 下载视频
                    handler.sendEmptyMessage(MSG_SAVE_VIDEO);
                }
            } else {// 不存在
                Intent intent = new Intent(this, VideoDownloadAct.class);
                intent.putExtra("from", 3);
                intent.putExtra("ishuati", true);
                intent.putExtra("canshare", true);
                intent.putExtra("download", isDownload);// 是否直接下载
                intent.putExtra("babyId", babyId);
                intent.putExtra("memoryId", memoryIds.get(currentIndex));
                intent.putExtra("isBigImageAct", true);
                ClassChatDetailBean detailBean = new ClassChatDetailBean();
                detailBean.timelineid = babyMemory.rtid;
                detailBean.unique_id = babyMemory.unique_id;
                detailBean.style = babyMemory.rstyle;
                detailBean.content = babyMemory.rtext;
                detailBean.video_thum = picUrls.get(currentIndex);
                if (videoInfo != null) {
                    detailBean.video_url = videoInfo.data;
                    detailBean.video_size = videoInfo.size;
                    detailBean.video_length = videoInfo.length;
                    detailBean.video_status = videoInfo.status;
                }
                intent.putExtra("video_definition", original_definition);
                intent.putExtra("bean", detailBean);
                startActivityForResult(intent, 888);
            }

        }
    }

    private void setBottomText(RelativeLayout playLayout, String content) {
        // The definition label is added only for a non-empty definition string.
        if (!TextUtils.isEmpty(content)) {
            ViewHelper.addDefinitionLabel(this, playLayout, content);
        }
    }

    /**
     * Holds one page's views so the load listener and the click handlers created in
     * instantiateItem can reach them.
     */
    private class PageViews {
        SmoothImageView photoView;
        ImageView thumbView;
        ProgressBar progressBar;

        RelativeLayout videoLayout;
        RelativeLayout playLayout;

        TextView lengthText;
        TextView sizeText;
        ImageView smallImage;

        View videoIconLayout;
        TextView originalButton;
    }

    /**
     * Drops the current page after its memory was deleted. When only one picture was shown, the
     * activity closes instead. After onDestroy (its handler cleared) there is no page to drop.
     */
    private void removeMemory(String memoryId) {
        if (!TextUtils.isEmpty(memoryId) && handler != null) {
            // 移除成功后刷新界面并更新缓存
            if (picUrls != null && picUrls.size() > 1) {
                if (currentIndex < picUrls.size()) {
                    // The same index is removed from picUrls and from each babyMemory per-picture
                    // list, so later lookups by currentIndex stay aligned.
                    picUrls.remove(currentIndex);
                    if (babyMemory != null && babyMemory.texts != null && currentIndex < babyMemory.texts.size()) {
                        babyMemory.texts.remove(currentIndex);
                    }
                    if (babyMemory != null && currentIndex < babyMemory.ridList.size()) {
                        babyMemory.ridList.remove(currentIndex);
                        babyMemory.rtidList.remove(currentIndex);
                        babyMemory.rstyleList.remove(currentIndex);
                    }
                }
                // A fresh adapter also drops the loaded-size maps, whose position keys would
                // otherwise point at shifted pictures.
                mPagerAdapter = new ImagePagerAdapter(this);
                mViewPager.setAdapter(mPagerAdapter);
                // 通知数据改变了
                mPagerAdapter.notifyDataSetChanged();
                // The picture that moved into the deleted slot shows, or the first one when the
                // last was deleted. Deleting index 1 of 4 leaves 3 pictures and shows index 1.
                if (currentIndex == picUrls.size()) {
                    currentIndex = 0;
                }
                mViewPager.setCurrentItem(currentIndex);
                // 移除时间戳
                for (int i = 0; i < memoryIds.size(); i++) {
                    if (memoryIds.get(i).equals(memoryId)) {
                        memoryIds.remove(i);
                        LogUtil.info("BabyMemoryBeanID", "delete success id:" + memoryId);
                        break;
                    }
                }
                // Message 1 rewrites the title and caption for the page now shown.
                handler.sendEmptyMessage(1);
            } else {
                // With one picture, or none, left there is nothing to page to, so the viewer
                // closes.
                finish();
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Keyed by page position and filled by the load listener. A page counts as loaded only
         * after onLoadingComplete received a non-null bitmap.
         */
        private Map<Integer, Boolean> loadedFlags = new HashMap<Integer, Boolean>();
        private Map<Integer, Integer> loadedWidths = new HashMap<Integer, Integer>();
        private Map<Integer, Integer> loadedHeights = new HashMap<Integer, Integer>();

        public ImagePagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return picUrls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so removed
            // pictures disappear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PageViews views = new PageViews();
            View imageLayout = this.inflater.inflate(
                    R.layout.big_image_item, null);
            views.photoView = (SmoothImageView) imageLayout
                    .findViewById(R.id.imgPicture);

            if (fromChat) {
                // Only the first page instantiated in chat mode gets the chat bean's width, height
                // and location through a(...) and c(). Later pages are only registered in
                // smoothImageViews.
                if (!smoothViewsReady) {
                    smoothImageViews = new SparseArray<SmoothImageView>();
                    smoothViewsReady = true;
                    lastInstantiatedPosition = position;
                    ImageShowBean bean = chatImages.get(position);
                    views.photoView
                            .a(bean.width, bean.height, bean.locationX, bean.locationY);
                    views.photoView.c();
                }
                if (smoothImageViews.get(position) == null) {
                    smoothImageViews.put(position, views.photoView);
                }
            }

            views.photoView.a();
            views.progressBar = (ProgressBar) imageLayout.findViewById(R.id.proLoading);
            views.thumbView = (ImageView) imageLayout.findViewById(R.id.imgVideoThum);
            views.videoIconLayout = imageLayout.findViewById(R.id.ly_video_icon);
            views.videoLayout = (RelativeLayout) imageLayout.findViewById(R.id.rel_video);
            views.playLayout = (RelativeLayout) imageLayout.findViewById(R.id.rel_play_view);
            views.lengthText = (TextView) imageLayout.findViewById(R.id.text_video_length);
            views.sizeText = (TextView) imageLayout.findViewById(R.id.text_video_size);
            views.smallImage = (ImageView) imageLayout.findViewById(R.id.imageSmall);
            views.originalButton = (TextView) imageLayout.findViewById(R.id.btn_see_original);

            final ProgressBar progressBar = views.progressBar;
            final ImageView smallImage = views.smallImage;
            ImageLoadListener listener = new ImageLoadListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    // Marks the page as not loaded while a load is running, so the add action
                    // waits.
                    loadedFlags.put(position, false);
                    progressBar.setVisibility(View.VISIBLE);
                    LogUtil.info(currentPageName, "onLoadingStarted()");
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1,
                                            FailReason arg2) {
                    progressBar.setVisibility(View.GONE);
                    LogUtil.warn(currentPageName, "onLoadingFailed(),arg0=" + arg0,
                            arg2.getCause());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap bitmap) {
                    int bitmapWidth = 0;
                    int bitmapHeight = 0;
                    // A completed load with a null bitmap leaves the page not loaded and its sizes
                    // unknown.
                    if (bitmap != null) {
                        bitmapWidth = bitmap.getWidth();
                        bitmapHeight = bitmap.getHeight();
                        LogUtil.info(currentPageName, "onLoadingComplete()-bitmapWidth="
                                + bitmapWidth + " bitmapHeigth=" + bitmapHeight);
                        loadedFlags.put(position, true);
                        loadedWidths.put(position, bitmap.getWidth());
                        loadedHeights.put(position, bitmap.getHeight());
                    }
                    progressBar.setVisibility(View.GONE);
                    smallImage.setVisibility(View.GONE);
                    // 长图浏览
                    if (bitmapHeight > bitmapWidth * 2) {
                        LogUtil.info(currentPageName, "长图浏览模式");
                        if (views != null && views.photoView != null) {
                            views.photoView.setScaleType(ImageView.ScaleType.FIT_START);
                        }
                    }

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    LogUtil.info(currentPageName, "onLoadingCancelled()");
                    progressBar.setVisibility(View.GONE);
                }
            };

            views.videoLayout.setVisibility(View.GONE);
            // Video pages show the thumbnail through the same listener, so the thumbnail's size is
            // what gets recorded. Tapping the thumbnail exits, and tapping the play icon calls
            // playVideo(false).
            if (babyMemory != null && babyMemory.videoMap != null
                    && babyMemory.videoMap.get(picUrls.get(position)) != null) {
                views.photoView.setVisibility(View.GONE);
                views.thumbView.setVisibility(View.VISIBLE);
                views.videoIconLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(picUrls.get(position), views.thumbView,
                        displayOptions, listener);
                LifeListParseBean.VideoInfo videoInfo = babyMemory.videoMap.get(picUrls
                        .get(position));
                if (videoInfo != null) {
                    views.videoLayout.setVisibility(View.VISIBLE);
                    final String video_size = videoInfo.size;
                    final String video_length = videoInfo.length;
                    String originalDefinition = videoInfo.original_definition;
                    setBottomText(views.playLayout, originalDefinition);
                    // The raw size string goes through ParseUtil.toLong before formatting, and a
                    // null size or length shows an empty label.
                    views.sizeText.setText(video_size == null ? "" : NetworkUtil
                            .formatSize(ParseUtil.toLong(video_size)));
                    views.lengthText.setText(video_length == null ? "" : NetworkUtil
                            .formatLength(video_length));
                }
                views.thumbView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPageClick();
                    }
                });

                views.videoIconLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playVideo(false);
                            }
                        });
            } else {
                views.photoView.setVisibility(View.VISIBLE);
                views.thumbView.setVisibility(View.GONE);
                views.videoIconLayout.setVisibility(View.GONE);

                views.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPageClick();
                    }
                });

                String pic = picUrls.get(position);
                if (fromChat) {
                    loadChatImage(views.photoView, views.progressBar, position);
                } else {
                    // A local file path is shown from a file URI with no listener, so such pages
                    // never count as loaded.
                    if (!TextUtils.isEmpty(pic) && new File(pic).exists()) {
                        String thumbUrl = UrlUtil.toFileUri(pic);
                        imageLoader.displayImage(thumbUrl, views.photoView, displayOptions);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        String smallImageUrl;
                        if (BigImageActivity.this.babyMemory != null && BigImageActivity.this.babyMemory.pics != null) {
                            smallImageUrl = BigImageActivity.this.babyMemory.pics.get(position);
                        } else if (pic != null && pic.startsWith("http://")) {
                            smallImageUrl = ImageUrlUtil.getThumbUrl(pic);
                        } else {
                            smallImageUrl = null;
                        }

                        // 加载缩略图
                        if (!TextUtils.isEmpty(smallImageUrl)) {
                            imageLoader.displayImage(smallImageUrl, smallImage);
                        }
                        loadOriginal(pic, views, listener);
                    }
                }
            }

            LogUtil.info("instantiateItem(),position=" + position + ",pic=" + picUrls.get(position));
            container.addView(imageLayout);
            return imageLayout;
        }

        /**
         * With the original already cached, it loads directly and the see-original button is
         * hidden. Otherwise a preview URL loads through the listener, and the button lets the user
         * fetch the original.
         */
        private void loadOriginal(final String picUrl, final PageViews views, final ImageLoadListener listener) {
            File image = ImageFetcher.getCacheFile(picUrl);
            if (image.exists()) {
                // The cached original is the page's load, so it marks the page loaded as well.
                ImageFetcher.loadOriginal(picUrl, views.photoView, new com.zhy.http.okhttp.callback.BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception error, int id) {
                    }

                    @Override
                    public void onResponse(Bitmap result, int id) {
                        listener.onLoadingComplete(picUrl, views.photoView, result);
                    }
                });
                views.smallImage.setVisibility(View.GONE);
                views.progressBar.setVisibility(View.GONE);
                views.originalButton.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(ImageUrlUtil.getPreviewUrl(picUrl),
                        views.photoView,
                        displayOptions,
                        listener);
                views.originalButton.setVisibility(View.VISIBLE);
                views.originalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled during the download and re-enabled on error, so a
                        // second tap cannot start a parallel fetch.
                        views.originalButton.setEnabled(false);
                        views.progressBar.setVisibility(View.VISIBLE);
                        ImageFetcher.loadOriginal(picUrl, views.photoView, new com.zhy.http.okhttp.callback.BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception error, int id) {
                                views.originalButton.setEnabled(true);
                                views.originalButton.setText(R.string.bm_bigimage_see_original);
                                views.progressBar.setVisibility(View.GONE);
                                views.smallImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onResponse(Bitmap result, int id) {
                                // This bitmap is set straight on the view and not passed to the
                                // listener, so isLoaded and the stored sizes keep describing the
                                // preview.
                                views.originalButton.setVisibility(View.GONE);
                                views.progressBar.setVisibility(View.GONE);
                                views.photoView.setImageBitmap(result);
                                views.smallImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                // Progress is shown as a whole percent on the button. For example,
                                // 0.427 shows "42%".
                                views.originalButton.setText(String.format("%d%%", (int) (progress * 100)));
                            }
                        });
                    }
                });
            }
        }

        private void onPageClick() {
            exitPreview();
        }

        /**
         * An existing local file loads from ImageCache, or from LoadLocalImageTask with 640 and
         * 960 as its size arguments when not cached. Without a local file the remote URL is
         * downloaded with the thumbnail URL, and with neither the placeholder image is shown.
         */
        private void loadChatImage(SmoothImageView photoView, final ProgressBar progressBar, final int position) {
            // 亲子聊天中的大图浏览的设置
            ImageShowBean bean = chatImages.get(position);
            String localPath = bean.localPath;
            String url = bean.remoteUrl;
            String thumbUrl = bean.thumbUrl;
            LogUtil.warn((Object) ("item=" + bean));
            if (localPath != null && new File(localPath).exists()) {
                progressBar.setVisibility(View.GONE);
                Bitmap bitmap = ImageCache.getInstance().get(localPath);
                if (bitmap == null) {
                    new LoadLocalImageTask(BigImageActivity.this, localPath,
                            photoView, progressBar, 640, 960).execute();
                } else {
                    photoView.setImageBitmap(bitmap);
                }
            } else if (url != null) {
                new DownloadImageTask(BigImageActivity.this, url, localPath,
                        thumbUrl, photoView, progressBar).execute();
            } else {
                photoView.setImageResource(R.drawable.all_noimg);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed. The loaded flags and sizes for the position stay, so
            // isLoaded still holds when the page comes back.
            container.removeView((View) object);
        }

        public boolean isLoaded(int position) {
            Boolean loaded = loadedFlags.get(position);
            return loaded != null && loaded;
        }

        public int getLoadedWidth(int position) {
            Integer i = loadedWidths.get(position);
            return i == null ? 0 : i;
        }

        public int getLoadedHeight(int position) {
            Integer i = loadedHeights.get(position);
            return i == null ? 0 : i;
        }
    }

    @Override
    protected void onDestroy() {
        // Reports the bytes used since loadLayout, and only when the difference is positive.
        long endTraffic = TrafficTracker.getTotalBytes(this) - startTraffic;
        if (endTraffic > 0) {
            Map<String, String> traffic = new HashMap<>();
            traffic.put("trafficvalue", endTraffic + "");
            EventTracker.trackEvent(this, getString(R.string.event_bigimage_download_traffic), traffic);
        }
        if (handler != null) {
            // Drops the pending bar animations and messages. Nulling the handler also makes later
            // removeMemory calls do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exitPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When a chat viewer finishes and the current bean has a known width, the system exit
        // animation is turned off because exitPreview's transform has already animated the close.
        if (isFinishing() && fromChat) {
            if (chatImages != null && !chatImages.isEmpty()) {
                ImageShowBean showBean = chatImages.get(currentIndex);
                if (showBean.width > 0) {
                    overridePendingTransition(0, 0);
                }
            }

        }
    }

    private void exitPreview() {
        // Result code 999 is set on every exit path through this method.
        setResult(999);
        if (fromChat) {
            final SmoothImageView smoothImageView = smoothImageViews.get(currentIndex);
            ImageShowBean showBean = null;
            if (chatImages != null && !chatImages.isEmpty()) {
                showBean = chatImages.get(currentIndex);
            }
            // The transform close needs the page's photo view and a bean with a positive width.
            // The activity then finishes only when the listener reports mode 2. Otherwise it
            // finishes at once with the slide-out animation.
            if (smoothImageView != null && showBean != null && showBean.width > 0) {
                smoothImageView
                        .a(showBean.width, showBean.height, showBean.locationX, showBean.locationY);
                smoothImageView.d();
                smoothImageView.setOnTransformListener(new SmoothImageView.b_2() {

                    @Override
                    public void a(int mode) {
                        if (mode == 2) {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                });
            } else {
                finish();
                BigImageActivity.this.overridePendingTransition(0, R.anim.bigimage_out);
            }
        } else {
            finish();
            overridePendingTransition(0, R.anim.bigimage_out);
        }

    }

    /**
     * Copies the stream into a timestamp-named JPEG in the camera directory, creating the
     * directory if needed, and broadcasts a media scan for it. It returns the file path, or null
     * if anything throws. Both streams are closed in the finally block, and the loop stops once
     * read returns 0 or -1.
     */
    private String saveStream(InputStream inputStream) {
        String path = null;
        OutputStream os = null;
        try {
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
            File file = new File(StorageUtil.getCameraDir(), fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            os = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            Uri localUri = Uri.fromFile(file);
            Intent localIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    localUri);
            sendBroadcast(localIntent);
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event, down included, feeds the velocity tracker before the switch, so it exists
        // before computeVelocity reads it.
        trackTouch(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = ev.getRawX();
                touchY = ev.getRawY();
                int offsetX = (int) (touchX - touchDownX);
                int offsetY = (int) (touchY - touchDownY);
                int velocity = computeVelocity();
                // Finishes only on the first page, when the touch began within 30 px of the left
                // edge, moved more than 220 px right, drifted vertically less than 100 px either
                // way, and is moving vertically slower than 1000 px/s. For example, down at (12,
                // 500) and moved to (250, 540) qualifies if the vertical speed is low.
                if (currentIndex == 0 && offsetX > SWIPE_MIN_DISTANCE && touchDownX < EDGE_WIDTH
                        && offsetY < SWIPE_MAX_OFFSET && offsetY > -SWIPE_MAX_OFFSET
                        && velocity < MAX_VELOCITY) {
                    finish();
                }
                break;
            case MotionEvent.ACTION_UP:
                recycleVelocity();
                break;
        }
        // The event is always passed on, so the pager and photo views still receive the gesture.
        return super.dispatchTouchEvent(ev);
    }

    private void trackTouch(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * Measures in pixels per second (units of 1000) and returns only the absolute vertical speed.
     * Horizontal speed is not checked.
     */
    private int computeVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        int yV = (int) velocityTracker.getYVelocity();
        return Math.abs(yV);
    }
}
