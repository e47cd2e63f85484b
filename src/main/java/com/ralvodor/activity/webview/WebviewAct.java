/*
 * Shows a web page inside this activity and lets the page's scripts drive native behavior through
 * a JavaScript bridge registered under BEILIAO. processBiz creates WebviewPresenter, resolves
 * weburl, loads or restores the page, registers this activity as the bridge and installs
 * SchemeWebViewClient plus a chrome client chosen by mIsX5Enabled. Bridge calls arrive off the UI
 * thread, so view changes are posted to webviewHandler as MSG_* messages or Runnables, and the
 * handler drops them once the presenter reports inactive. File-picker callbacks are parked in
 * mUploadMessage/mValueCallback until onActivityResult delivers them. The back key follows a
 * priority chain built from isPayH5, setBackMethod and isDoJsBackMethod.
 */
package com.ralvodor.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmb.pb.util.CMBKeyboardFunc;

import com.ralvodor.R;
import com.ralvodor.activity.ChatHomeContactAty;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.module.share.ShareToClassActivity;
import com.ralvodor.adapter.ShareFormAdapter;
import com.ralvodor.base.BaseListMarker;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.ShareForm;
import com.ralvodor.bean.WebviewTitleParseBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ImageFileUtil;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.JsWebViewParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.helper.ShareImageUtil;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.webclient.BaseChromeClient;
import com.ralvodor.util.AliasUtil;
import com.ralvodor.util.CalendarUtil;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.ContextHelper;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import base.app.util.NetworkUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.RegexUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.util.UrlUtil;
import com.ralvodor.view.MyWebView;
import com.ralvodor.view.TextFont;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import base.app.util.SharedPrefs;
import lib.common.util.SystemUtil;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebviewAct extends FrameBaseActivity implements BaseListMarker {
    public static final String      BEILIAO                     = "beiliao";
    /**
     * Request code shared by the in-app picker and the system content chooser in launchChooser;
     * onActivityResult uses photosType, not the result intent, to decide which reader handles the
     * result.
     */
    public static final int         FILECHOOSER_RESULTCODE      = 1;
    /**
     * Request code for the member-selection page opened by chooseUsers; onActivityResult
     * serializes the chosen members and hands them to the page's callback.
     */
    public static final int         REQEUSTCODE_CHOOSE_MEMBER   = 1705;
    /**
     * Request code for the login page opened by showLogin; onActivityResult forwards the returned
     * callback name and parameter to the page.
     */
    public static final int         REQEUSTCODE_SHOW_LOGIN      = 520;
    /**
     * What values for webviewHandler; bridge methods send these instead of touching views, because
     * they run off the UI thread.
     */
    protected static final int      MSG_HIDETOPBAR              = 10001;
    protected static final int      MSG_SHOWTOPBAR              = 10002;
    protected static final int      MSG_SHOWKEYBOARD            = 10005;
    protected static final int      MSG_SHOWSHAREBAR            = 10006;
    protected static final int      MSG_SHOWMOREBUTTON          = 10007;
    protected static final int      MSG_HIDEMOREBUTTON          = 10008;
    protected static final int      MSG_SHOWCLOSEBUTTON         = 10009;
    protected static final int      MSG_HIDECLOSEBUTTON         = 10010;

    /**
     * Prefix for screenshots written by savePage; the full name is prefix +
     * System.currentTimeMillis() + ".png" inside StorageUtil.getPicDir().
     */
    private static final String     PATH_SAVE_PAGE              = "qingchuan_page_";
    /** 兼容H5参数 start */
    private static final String     BACK_STYLE                  = "back";
    /**
     * Style values a page sends for nav-bar buttons in setupNavBar; the left and right button
     * builders switch on them. The back style is honored only for the first left button.
     */
    private static final String     TITLE_STYLE                 = "title";
    private static final String     ICON_STYLE                  = "icon";
    private static final String     BOTH_STYLE                  = "both"; // 图标和标题同时存在
    /** 兼容H5参数 end **/

    private WebviewAct              context;
    /**
     * Bottom menu built by showDialog; the copy and browser rows in onClick close it.
     */
    private Dialog                  menuDialog;
    private TextView                titleTextView;
    private TextView                tv_title_center;
    private TextView                btnMore;
    private View                    btnOff;
    private View                    btnShare;
    private View                    lin_empty;
    private ViewGroup               rel_container;
    protected LinearLayout          parent;
    private ProgressBar             progressbar;
    /**
     * Share payload written by setShareContent and read when webviewHandler handles
     * MSG_SHOWSHAREBAR.
     */
    private String                  url, title, image, content;
    /**
     * Index-aligned with the page's setupNavBar arrays: leftBtns[0] is back and [1] is close,
     * rightBtns[0] is share and [1] is more.
     */
    private View[]                  leftBtns;
    private View[]                  rightBtns;
    /**
     * Downloaded icon-font file, created lazily by setTvIconType and reused on later calls.
     */
    private File                    h5_ttf_file;

    /**
     * Pixel paddings computed once in findViewById from 6dp and 24dp, used when nav-bar buttons
     * are restyled.
     */
    private int                     dp_6, dp_24;

    /**
     * JavaScript function name set through jsSetBack; while isDoJsBackMethod is true and the name
     * is non-empty, the back key calls this function instead of navigating.
     */
    private String                  jsbackMethod;
    private boolean                 isDoJsBackMethod            = false;
    protected FrameLayout           videoLayout;

    /**
     * Kept so processBiz can restore the WebView's history instead of loading weburl again.
     */
    private Bundle                  savedInstanceState;

    // View
    private View                    backBtn;
    private View                    rel_title_bar, view_top_line;

    /**
     * True when the current URL's host matches MapConfig.INTERNAL_HOST_PATTERN; recomputed for the
     * start URL and for each http(s) navigation. getVersion, getOpenid and getParm return empty
     * strings while it is false.
     */
    private boolean                 isIbeiliao                  = false;
    private String                  version;
    /**
     * URL to load, resolved by getWeburl; showDialog and the copy/browser menu rows use it as the
     * page address.
     */
    protected String                weburl;
    /**
     * Title currently shown in the bar; setTitleText compares the page title against it to skip
     * redundant updates, and myReceivedError re-applies it.
     */
    private String                  myTitle;
    /**
     * Title from the launching intent; onDestroy posts it in a NewWebviewEvent.
     */
    private String                  newWebTitle;

    /**
     * Upper bound passed to the in-app picker; showFileChooser clamps it to at least 1 and
     * openFileUploader forces it to 1.
     */
    private int                     selectImgMax                = 1;
    /** 0-应用内相册，1-系统相册 */
    private int                     photosType                  = 0;
    /** 0-默认三个点，1-直接分享图标显示 */
    private int                     btnMortType                 = 0;
    /**
     * String map from the intent extra "WebViewParm"; processBiz reads canSetTitleAuto from it and
     * getParm serializes it for internal pages.
     */
    private HashMap<String, String> webViewParm;
    protected MyWebView             webView;
    protected WebviewPresenter      mWebViewPresenter;
    private Dialog                  mAssistDialog;
    /**
     * First left nav-bar button that carries a callback; while setBackMethod is true,
     * onBackPressed runs its callback instead of navigating back.
     */
    private WebviewTitleParseBean.TitleButton backTitleButton;
    private boolean                 setBackMethod;

    /**
     * When true, setTitleText leaves the bar title alone so the page owns it; set from the intent
     * map or by any setupNavBar call.
     */
    private boolean                 canSetTitleAuto;
    /**
     * Raised by backReload and consumed in the next myPageFinished, which records that page's URL
     * for reload-on-return.
     */
    private boolean                 canAddBackUrl;
    /**
     * Set by doBack right before goBack; myPageFinished clears it and reloads the arrived-at page
     * if its URL was recorded.
     */
    private boolean                 isGoBack;
    /**
     * URLs marked by backReload, without duplicates; reaching one of them through doBack triggers
     * a reload.
     */
    private ArrayList<String>       mArrayListBackReloadUrl     = new ArrayList<>();
    /**
     * Set by myReceivedError and cleared by the reload button; while true, nav-bar callbacks
     * finish the activity instead of calling into the broken page.
     */
    private boolean                 webError                    = false;
    protected View                  mContentView;
    private boolean                 isPayH5;

    /**
     * Computed first in onCreate; decides whether slow whole-document drawing is enabled and which
     * chrome client initWebChromeClient installs.
     */
    private boolean                 mIsX5Enabled                = false;
    /**
     * Single-Uri file callback from the legacy openFileChooser path; mValueCallback below is the
     * Uri[] callback from onShowFileChooser. Each is cleared once its result is delivered.
     */
    public ValueCallback<Uri>       mUploadMessage;
    private ValueCallback<Uri[]>    mValueCallback;

    // 标记当前页面，后退时重新加载
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void backReload(String str) {
        if (!mWebViewPresenter.isActive() || webView == null || isGoBack) {
            return;
        }
        canAddBackUrl = true;
    }

    // 6获取手机信息
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getMobileInfo() {
        // Maps a null or empty presenter result to "" so the script never receives null.
        String mobile = mWebViewPresenter.getMobileInfo(version);
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        return mobile;
    }

    // 2显示关闭按钮
    @JavascriptInterface
    public void showCloseButton() {
        // Goes through webviewHandler because bridge calls run off the UI thread; the handler
        // applies it only while the presenter is active.
        webviewHandler.sendEmptyMessage(MSG_SHOWCLOSEBUTTON);
    }

    // 3隐藏关闭按钮
    @JavascriptInterface
    public void hideCloseButton() {
        webviewHandler.sendEmptyMessage(MSG_HIDECLOSEBUTTON);
    }

    // 4隐藏更多按钮
    @JavascriptInterface
    public void hideMoreButton() {
        webviewHandler.sendEmptyMessage(MSG_HIDEMOREBUTTON);
    }

    // 显示更多按钮
    @JavascriptInterface
    public void showMoreButton() {
        webviewHandler.sendEmptyMessage(MSG_SHOWMOREBUTTON);
    }

    // 获取用户信息
    @JavascriptInterface
    public String getUserInfo() {
        String userInfo = mWebViewPresenter.getUserInfo(version);
        if (TextUtils.isEmpty(userInfo)) {
            return "";
        }
        return userInfo;
    }

    // 18刷新列表
    @JavascriptInterface
    public void refreshList(int flag, int number) {
        // Pure delegation; the meaning of flag and number is defined by WebviewPresenter.
        mWebViewPresenter.refreshList(flag, number);
    }

    // 4查看图片
    @JavascriptInterface
    public void imgViewer(String picUrl) {
        mWebViewPresenter.openImageViewer(picUrl);
    }

    // 16 返回-H5上传图片私有空间签名
    @JavascriptInterface
    public String uploadImgPrivateSign(String pathName) {
        // Returns the presenter's signature for the given path synchronously to the calling
        // script.
        return mWebViewPresenter.getUploadSign(pathName);
    }

    // 15显示toast
    @JavascriptInterface
    public void showToast(int flag, String message) {
        mWebViewPresenter.showToast(flag, message);
    }

    // 14show确定对话框
    @JavascriptInterface
    public void showConfirmDialog(String json) {
        mWebViewPresenter.showConfirmDialog(json);
    }

    // 底部菜单
    @JavascriptInterface
    public void showBottomMenu(String json) {
        mWebViewPresenter.showBottomMenu(json);
    }

    // 19判断用户是否登陆
    @JavascriptInterface
    public String isUserLogin() {
        // Empty login info is normalized to "" for the script.
        String loginInfo = mWebViewPresenter.getLoginInfo();
        if (TextUtils.isEmpty(loginInfo)) {
            return "";
        }
        return loginInfo;
    }

    // 13 H5上传私有空间图片
    @JavascriptInterface
    public void uploadImgPrivate(int flag) {
        mWebViewPresenter.uploadPrivateImg(flag);
    }

    // 真实上传图片
    @JavascriptInterface
    public void uploadImg(int flag) {
        mWebViewPresenter.uploadImg(flag);
    }

    // 统计PV
    @JavascriptInterface
    public void countPV(String key, String value) {
        // The presenter is created in processBiz, so this guard covers calls that arrive before it
        // exists.
        if (mWebViewPresenter != null) {
            mWebViewPresenter.countPV(key, value);
        }
    }

    // 统计
    @JavascriptInterface
    public void stat(String json) {
        if (mWebViewPresenter != null) {
            mWebViewPresenter.stat(json);
        }
    }

    @JavascriptInterface
    public String getDialogInfo() {
        // Returns the launching intent's "WEB_DIALOG_INFO" extra, or "" when it is missing or the
        // presenter is inactive.
        if (!mWebViewPresenter.isActive()) {
            return "";
        }

        String info = getIntent().getStringExtra("WEB_DIALOG_INFO");
        return info == null ? "" : info;
    }

    @JavascriptInterface
    public void sendAnswer(String answer) {
        // Returns the answer to the caller with RESULT_OK, echoing back the
        // "INTENT_WEB_PARAMS_TRANSFER" extra it was launched with, then closes this screen.
        if (mWebViewPresenter.isActive()) {
            Intent intent = new Intent();
            intent.putExtra("INTENT_MESSAGE_ANSWER", answer);
            intent.putExtra("INTENT_WEB_PARAMS_TRANSFER",
                    getIntent().getSerializableExtra("INTENT_WEB_PARAMS_TRANSFER"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @JavascriptInterface
    public void newWebview(String url, String backWord) {
        mWebViewPresenter.openNewWebview(url, backWord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate: WebView.enableSlowWholeDocumentDraw only takes effect
        // when called before any WebView is created, and it is skipped for X5 or pre-Lollipop
        // devices.
        mIsX5Enabled = isX5Enable();
        if (!mIsX5Enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Any failure here, including webView still being null, is swallowed, so JavaScript
        // enabling depends on this block completing.
        try {
            WebSettings settings = webView.getSettings();
            webView.getSettings().setJavaScriptEnabled(true);
            LogUtil.debug("webView", "User Agent:" + settings.getUserAgentString());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's back/forward state into the bundle; processBiz restores it instead
        // of loading weburl when the activity is recreated.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
            LogUtil.verbose("webview save state...");
        }
    }

    @Override
    protected void loadLayout() {
        mContentView = getLayoutInflater().inflate(R.layout.activity_webview, null);
        setContentView(mContentView);
        setNavBarTran = false;
    }

    @Override
    protected void findViewById() {
        // context must be set before setTvIconType below, because it falls back to the bundled
        // icon font through context.
        context = this;
        backBtn = findViewById(R.id.navi_bar_leftbtn);
        rel_container = (ViewGroup) mFindViewById(R.id.rel_container);
        webView = (MyWebView) findViewById(R.id.webview);
        titleTextView = (TextView) findViewById(R.id.webview_title);
        tv_title_center = (TextView) mFindViewById(R.id.tv_title_center);
        btnOff = findViewById(R.id.webview_off);
        btnMore = (TextView) findViewById(R.id.webview_right);
        btnShare = findViewById(R.id.webview_share);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        rel_title_bar = findViewById(R.id.rel_title_bar);
        view_top_line = findViewById(R.id.view_top_line);
        // Gives the back arrow the icon font so icon glyphs sent by setupNavBar render.
        setTvIconType((TextView) backBtn.findViewById(R.id.text_left));
        leftBtns = new View[] { backBtn, btnOff };
        rightBtns = new View[] { btnShare, btnMore };
        // Converts once here; the nav-bar builders reuse these pixel values on every restyle.
        dp_6 = DensityUtil.dip2px(this, 6.0F);
        dp_24 = DensityUtil.dip2px(this, 24.0F);
        parent = (LinearLayout) findViewById(R.id.parent);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
    }

    @Override
    protected void setListener() {
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        btnOff.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    @Override
    protected void processBiz() {
        // The presenter must exist before getWeburl, because matchIbeiliao writes its
        // isInternalUrl flag.
        mWebViewPresenter = new WebviewPresenter(this, webView);
        Intent intent = getIntent();
        // Hiding the bar first makes initTitleView skip, since it only writes titles while the bar
        // is visible.
        if (intent.getBooleanExtra("hideBar", false)) {
            rel_title_bar.setVisibility(View.GONE);
        }

        myTitle = intent.getStringExtra("title");
        newWebTitle = myTitle;

        if (!TextUtils.isEmpty(myTitle)) {
            initTitleView(myTitle);
        }

        // Applies the default swipe-back mode 1; pages can change it later through setSliderClose.
        mWebViewPresenter.setSliderMode(mSwipeBackLayout, 1);

        webViewParm = (HashMap<String, String>) getIntent().getSerializableExtra("WebViewParm");
        if (webViewParm != null) {
            // Only the exact string "true" enables page-controlled titles; a missing key or any
            // other value leaves canSetTitleAuto false.
            canSetTitleAuto = TextUtils.equals("true",
                    webViewParm.get("canSetTitleAuto"));
        }

        boolean zoom_enable = getIntent().getBooleanExtra("zoomenable", false);
        version = ConfigUtil.getVersionName();
        getWeburl();
        // Internal pages start with close and more hidden; INVISIBLE keeps their space in the bar.
        if (isIbeiliao) {
            btnOff.setVisibility(View.INVISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
        }
        if (intent.getBooleanExtra("hideMoreBtn", false)) {
            btnMore.setVisibility(View.INVISIBLE);
        }

        // A restored history replaces loading weburl, so the user returns to the page they were
        // on.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(weburl);
        }
        webView.setZoom(zoom_enable);
        webView.addJavascriptInterface(this, BEILIAO);
        initWebChromeClient();
        SchemeWebViewClient webViewClient = new SchemeWebViewClient();
        // Appends MapConfig.CUSTOM_SCHEMES after the four built-in prefixes; every scheme after
        // the first is opened as an external app.
        webViewClient.setCustomSchemes(MapConfig.CUSTOM_SCHEMES);// 添加新的拦截协议
        webView.setWebViewClient(webViewClient);

        isPayH5 = intent.getBooleanExtra("H5_PAY", false);
        // Pay pages show back and close, hide more and drop share from the layout entirely.
        if (isPayH5) {
            isPayH5 = false;
            backBtn.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
            btnShare.setVisibility(View.GONE);
            btnOff.setVisibility(View.VISIBLE);
        }

        /** 根据皮肤设置状态栏颜色 */
        setTitleColorWithStatusBar();
    }

    /**
     * Applies skin colors only when the skin's webRegex fully matches weburl, since
     * Matcher.matches requires the whole string. A null or invalid pattern throws inside the try
     * and leaves matches false, so nothing changes. Unparsable colors fall back to white for the
     * bar and to the text_title color for text.
     */
    private void setTitleColorWithStatusBar() {
        KindergartenStyleBean styleBean = SkinManager.getKindergartenStyle(this);
        if (styleBean == null) {
            return;
        }
        boolean matches = false;
        try {
            Pattern pattern = Pattern.compile(styleBean.webRegex);
            Matcher matcher = pattern.matcher(weburl);
            matches = matcher.matches();
        } catch (Exception e) {
        }
        if (!matches) {
            return;
        }
        // Both colors go through ParseUtil.parseColor with resource fallbacks, so an empty skin
        // value still yields a usable color.
        int navBarColor = ParseUtil.parseColor(styleBean.navColor,
                getResources().getColor(R.color.white));
        int navBarTextColor = ParseUtil.parseColor(styleBean.navTextColor,
                getResources().getColor(R.color.text_title));
        // statusBar color
        setStatusBarColor(navBarColor);
        // titleBar color
        ViewBinder.of(mContentView)
                .setBackgroundColor(R.id.rel_title_bar, navBarColor)
                .setTextColor(R.id.text_left, navBarTextColor)
                .setTextColor(R.id.text_back, navBarTextColor)
                .setTextColor(R.id.webview_off, navBarTextColor)
                .setTextColor(R.id.webview_title, navBarTextColor)
                .setTextColor(R.id.webview_share, navBarTextColor)
                .setTextColor(R.id.webview_right, navBarTextColor)
                .setTextColor(R.id.tv_title_center, navBarTextColor);

        // The divider is hidden so it does not show against the custom bar color.
        view_top_line.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes only while the bar is visible. Both TextViews get the text but only the centered one
     * is shown; showDialog reads the hidden one for the share text.
     */
    private void initTitleView(String title) {
        if (rel_title_bar != null && rel_title_bar.getVisibility() == View.VISIBLE) {
            if (titleTextView != null && tv_title_center != null) {
                titleTextView.setVisibility(View.INVISIBLE);
                tv_title_center.setVisibility(View.VISIBLE);
                tv_title_center.setText(title);
                titleTextView.setText(title);
            }
        }
    }

    /**
     * reset titleBar background color
     * 
     * @param bgColor
     */
    private void resetTitleBarBackgroudColor(String bgColor) {
        // Empty input leaves both colors unchanged. The bar and divider get the same parsed color,
        // but on parse failure they fall back to different defaults, opaque white and light gray.
        if (TextUtils.isEmpty(bgColor)) {
            return;
        }
        rel_title_bar.setBackgroundColor(ParseUtil.parseColor(bgColor, 0xFFFFFFFF));
        view_top_line.setBackgroundColor(ParseUtil.parseColor(bgColor, 0xFFE9E9E9));
    }

    /**
     * X5 pages get the file-chooser client; the system WebView gets VideoChromeClient, which is
     * handed parent and videoLayout for fullscreen video.
     */
    protected void initWebChromeClient() {
        if (mIsX5Enabled) {
            webView.setWebChromeClient(new ChooserChromeClient());
        } else {
            webView.setWebChromeClient(new VideoChromeClient(this, parent, videoLayout));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRotationChanged(newConfig);
    }

    private void onRotationChanged(Configuration newConfig) {
        // For the system WebView, on returning to portrait, briefly shows and dismisses one reused
        // blank AlertDialog; any exception is only printed.
        if (!mIsX5Enabled && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mAssistDialog == null) {
                mAssistDialog = new AlertDialog.Builder(this).create();
            }
            try {
                mAssistDialog.show();
                mAssistDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 横屏时状态栏设为黑色
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            setStatusBarColor(Color.BLACK);
            setStatusBarFontColor(false);
        } else {
            setStatusBarDefault();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The picker path is chosen by photosType, matching how launchChooser started it.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (photosType <= 0) {
                uploadImgFromMyPhotos();
            } else {
                uploadImgFromSysPhotos(resultCode, intent);
            }
        } else if (requestCode == 888 && resultCode == 999) {
            if (intent != null) {
                mWebViewPresenter.handleActivityResult(intent);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQEUSTCODE_CHOOSE_MEMBER) {
            // 选人回调
            if (intent != null) {
                String callback = intent.getStringExtra("WEB_CALLBACK");
                List<SelectGroupMemberViewBean> selectedMember = (List<SelectGroupMemberViewBean>) intent
                        .getSerializableExtra("INTENT_SELECTED_MEMBER");
                String selectString = "";
                // A null list sends "", an empty list sends "[]", and otherwise Gson serializes
                // only @Expose fields. The callback name defaults to "receiveNotifyMembers" when
                // the result omits it.
                if (selectedMember != null) {
                    if (selectedMember.isEmpty()) {
                        selectString = "[]";
                    } else {
                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        selectString = gson.toJson(selectedMember);
                    }
                }
                mWebViewPresenter.sendCallback(true, selectString,
                        TextUtils.isEmpty(callback) ? "receiveNotifyMembers" : callback);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQEUSTCODE_SHOW_LOGIN) {
            // 登录回调
            if (intent != null) {
                String callback = intent.getStringExtra("WEB_CALLBACK");
                String param = intent.getStringExtra("WEB_CALLBACK_PARAM");
                // Null callback name and parameter become "", so sendCallback always receives
                // strings.
                mWebViewPresenter.sendCallback(true, param == null ? "" : param,
                        callback == null ? "" : callback);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 666 && intent != null) {
            String callback = intent.getStringExtra("WEB_CALLBACK");
            mWebViewPresenter.sendCallback(true, "", callback);
        }

        // umeng回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The single-Uri callback is always answered, with null when the result is cancelled or has no
     * data. The Uri[] callback is answered only when a Uri exists, but is cleared in both cases.
     */
    private void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        if (null != mUploadMessage) {
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            Uri[] result = new Uri[] {
                    intent == null || resultCode != RESULT_OK ? null : intent.getData() };
            if (result[0] != null) {
                mValueCallback.onReceiveValue(result);
            }
            mValueCallback = null;
        }
    }

    /**
     * resultCode is not checked here; the Uris come from MediaPickerUtil's stored selection. The
     * Uri[] callback takes priority and gets every picked Uri, and a null array is not delivered.
     * The legacy callback gets the single Uri even when it is null.
     */
    private void uploadImgFromMyPhotos() {
        if (mValueCallback != null) {
            Uri[] result = MediaPickerUtil.getImageUris();
            if (result != null) {
                mValueCallback.onReceiveValue(result);
            }
            mValueCallback = null;
        } else if (mUploadMessage != null) {
            Uri uri = MediaPickerUtil.getImageUri();
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onDestroy() {
        // Posts the launch title as a type-0 NewWebviewEvent; receivers handle it in
        // onEventMainThread by passing the title to their own page.
        NewWebviewEvent event = new NewWebviewEvent();
        event.type = 0;
        event.title = newWebTitle;
        EventBus.post(event);

        if (webView != null) {
            // The WebView is detached from its container before destroy, then both references are
            // nulled.
            rel_container.removeView(webView);
            webView.destroy();
            webView = null;
            rel_container = null;
        }

        if (webviewHandler != null) {
            // Drops queued MSG_* messages and Runnables so none run against destroyed views.
            webviewHandler.removeCallbacksAndMessages(null);
            webviewHandler = null;
        }

        // Clears the picker's stored selection that uploadImgFromMyPhotos reads.
        MediaPickerUtil.clearCache(this);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 支付H5，直接退出
        if (isPayH5) {
            finish();
        }

        else if (setBackMethod && backTitleButton != null) {
            btnBackMethod(backTitleButton);
        } else {
            if (isDoJsBackMethod) {
                if (!TextUtils.isEmpty(jsbackMethod)) {
                    // Posted through the handler so loadUrl runs on the main looper; the function
                    // is called with no arguments.
                    webviewHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + jsbackMethod + "()");
                        }
                    });
                } else {
                    doBack();
                }
            } else {
                doBack();
            }
        }
    }

    private void getWeburl() {
        weburl = getIntent().getStringExtra("weburl");
        if (weburl == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                int length = "babyweb://com.ralvodor/".length();
                weburl = uri.toString().substring(length);
            }
        }

        if (TextUtils.isEmpty(weburl)) {
            weburl = "";
        } else {
            if (weburl.startsWith("www.")) {
                weburl = "http://" + weburl;
            }

            // The "encoded" extra defaults to true, so unless the caller passes false, the URL's
            // bytes are Base64-encoded and appended to a fixed link prefix. The internal-host
            // check below then sees that prefix's host rather than the original one.
            if (getIntent().getBooleanExtra("encoded", true)) {
                byte[] encode = Base64.encode(weburl.getBytes(), Base64.DEFAULT);
                weburl = "http://m.qingchuan.example/link/" + new String(encode);
            }
            /** 判断是否是内部链接 */
            matchIbeiliao(weburl);
        }
        LogUtil.debug(getClass().getSimpleName(), "weburl=" + weburl + " isIbeiliao = " + isIbeiliao);
    }

    /** 判断是否是内部链接 */
    private void matchIbeiliao(String path) {
        // An empty or unparsable host counts as external. The result is also copied to the
        // presenter, which keeps both in step for later navigations.
        String host = UrlUtil.extractHost(path);
        boolean matched = false;
        if (!TextUtils.isEmpty(host)) {
            matched = RegexUtil.matches(MapConfig.INTERNAL_HOST_PATTERN, host);
        }
        isIbeiliao = matched;
        mWebViewPresenter.isInternalUrl = isIbeiliao;
    }

    /** Icon:其他样式Typeface */
    public void setTvIconType(TextView tv) {
        // Prefers the downloaded h5_icon_font.ttf under the storage root. If it is missing or
        // unreadable, falls back to the bundled icon font and stores "" under "H5_TTF_URL". A
        // TextView is left unchanged only when no typeface could be obtained.
        Typeface typeface = null;
        if (h5_ttf_file == null) {
            h5_ttf_file = new File(StorageUtil.getRootDir() + "/h5_icon_font.ttf");
        }
        if (h5_ttf_file.exists()) {
            try {
                typeface = Typeface.createFromFile(h5_ttf_file);
                LogUtil.verbose("/h5_icon_font,存在");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (typeface == null) {
            // 本地ttf不可用时使用内置字体
            if (context != null) {
                typeface = TextFont.IconFontHelper.getTypeface(context);
            }
            // 重置H5ttf链接
            SharedPrefs.putString("H5_TTF_URL", "");
            LogUtil.verbose("/h5_icon_font,不存在或读取存在异常");
        }
        if (typeface != null) {
            tv.setTypeface(typeface);
        }
    }

    // 设置屏幕滑动关闭
    @JavascriptInterface
    public void setSliderClose(int value) {
        // Forwards the page's value; processBiz applies mode 1 at startup.
        mWebViewPresenter.setSliderMode(mSwipeBackLayout, value);
    }

    // 设置日程
    @JavascriptInterface
    public void setCalendarEvent(String calendarEvent) {
        // Invalid JSON throws, and the exception is only printed. Missing numeric fields read as 0
        // through optLong.
        try {
            JSONObject jsonObject = new JSONObject(calendarEvent);

            String title = jsonObject.optString("title");
            String description = jsonObject.optString("description");
            long startTime = jsonObject.optLong("startTime");
            long endTime = jsonObject.optLong("endTime");
            long reminderTime = jsonObject.optLong("reminderTime");

            // H5传入的是秒，转为毫秒
            startTime = startTime * 1000;
            endTime = endTime * 1000;
            reminderTime = reminderTime * 1000;

            CalendarUtil.Builder.create()
                    .setTitle(title)
                    .setDescription(description)
                    .setStartTime(startTime)
                    .setEndTime(endTime)
                    .setReminderTime(reminderTime)
                    .add(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // H5调用退出登录
    @JavascriptInterface
    public void logout(String logoutUrl) {
        mWebViewPresenter.logout(logoutUrl);
    }

    @JavascriptInterface
    public void payResult(int flag, String phone) {
        mWebViewPresenter.payResult(flag, phone);
    }

    @JavascriptInterface
    public void setupNavBar(String json) {
        if (!mWebViewPresenter.isActive()) {
            return;
        }

        // Any call from an active page, even with empty JSON, hands title control to the page, so
        // setTitleText stops updating from page titles.
        canSetTitleAuto = true;
        LogUtil.info("navbar == " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        final WebviewTitleParseBean bean = JsonUtil.fromJson(json, WebviewTitleParseBean.class);
        // Parsing happens on the bridge thread; only the view updates are posted to the main
        // looper. A null parse result changes nothing.
        webviewHandler.post(new Runnable() {

            @Override
            public void run() {
                if (bean != null) {
                    resetTitleBarBackgroudColor(bean.navBarColor);
                    initTitleView(bean.navigationBarTitle);
                    setWebNavBarLeftBtn(bean);
                    setWebNavBarRightBtn(bean);
                }
            }
        });
    }

    /**
     * Both right buttons are hidden first, then entry i restyles rightBtns[i]. Index 1 gets a left
     * padding of dp_6, widened to dp_24 for icons. An entry with an empty style disappears at
     * index 0 but keeps its space at index 1. A visible button with a callback runs it through
     * btnBackMethod; without a callback its click listener is removed, replacing the default
     * share/more handling set in setListener.
     */
    private void setWebNavBarRightBtn(WebviewTitleParseBean bean) {
        rightBtns[0].setVisibility(View.GONE);
        rightBtns[1].setVisibility(View.GONE);
        if (bean.rightButtons == null || bean.rightButtons.isEmpty()) {
            return;
        }
        int rightSize = bean.rightButtons.size();
        for (int i = 0; i < rightSize; i++) {
            final WebviewTitleParseBean.TitleButton button = bean.rightButtons.get(i);

            if (button != null) {
                if (!TextUtils.isEmpty(button.style)) {
                    rightBtns[i].setVisibility(View.VISIBLE);

                    TextView tv = (TextView) rightBtns[i];
                    if (i == 1) {
                        tv.setPadding(dp_6, 0, 0, 0);
                    } else {
                        tv.setPadding(0, 0, 0, 0);
                    }
                    switch (button.style) {
                    case ICON_STYLE:
                        if (!TextUtils.isEmpty(button.icon)) {
                            // Icon text must use the icon font, so the typeface is reset before
                            // setting the glyph.
                            setTvIconType(tv);
                            tv.setText(button.icon);
                            if (i == 1) {
                                tv.setPadding(dp_24, 0, dp_6, 0);
                            }
                        }
                        break;

                    case TITLE_STYLE:
                        if (!TextUtils.isEmpty(button.title)) {
                            // Restores the default typeface, since an earlier icon style may have
                            // left the icon font on this TextView.
                            tv.setTypeface(Typeface.DEFAULT);
                            tv.setText(button.title);
                        }
                        break;

                    default:
                        break;
                    }
                } else {
                    // 如果第一个right的style为空，直接隐藏，第二个直接占据
                    if (i == 0) {
                        rightBtns[i].setVisibility(View.GONE);
                    } else {
                        rightBtns[i].setVisibility(View.INVISIBLE);
                    }
                }

                if (rightBtns[i].getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(button.callback)) {
                        rightBtns[i].setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                btnBackMethod(button);
                            }
                        });
                    } else {
                        rightBtns[i].setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * Back becomes INVISIBLE, keeping its space, and close becomes GONE; entries then re-show them
     * by index. The first entry restyles the back button's arrow and label and clears pay mode, so
     * the back key no longer closes the screen directly. A callback on the first entry also sets
     * setBackMethod/backTitleButton, so the hardware back key triggers the same callback. Without
     * a callback, the default onClick handler and normal back behavior return.
     */
    private void setWebNavBarLeftBtn(WebviewTitleParseBean bean) {
        // 返回按钮、关闭按钮
        leftBtns[0].setVisibility(View.INVISIBLE);
        leftBtns[1].setVisibility(View.GONE);

        if (bean.leftButtons == null || bean.leftButtons.isEmpty()) {
            return;
        }
        int leftSize = bean.leftButtons.size();
        for (int i = 0; i < leftSize; i++) {
            final WebviewTitleParseBean.TitleButton button = bean.leftButtons
                    .get(i);

            if (button != null) {
                if (!TextUtils.isEmpty(button.style)) {
                    leftBtns[i].setVisibility(View.VISIBLE);

                    if (i == 0) {
                        isPayH5 = false;
                        View btnBack = leftBtns[i];
                        TextView text_left = (TextView) btnBack
                                .findViewById(R.id.text_left);
                        TextView text_back = (TextView) btnBack
                                .findViewById(R.id.text_back);

                        /** 重置样式 */
                        text_back.setVisibility(View.VISIBLE);
                        text_left.setVisibility(View.VISIBLE);
                        text_left.setPadding(0, 0, dp_6, 0);

                        switch (button.style) {
                        case BACK_STYLE:
                            text_back.setText(R.string.back);
                            // The back style and the default case give the same fixed arrow glyph
                            // with the back label.
                            text_left.setText("U");
                            break;

                        case ICON_STYLE:
                            if (!TextUtils.isEmpty(button.icon)) {
                                text_left.setText(button.icon);
                                text_left.setPadding(dp_6, 0, dp_24, 0);
                            }
                            text_back.setVisibility(View.GONE);
                            break;

                        case TITLE_STYLE:
                            if (!TextUtils.isEmpty(button.title)) {
                                text_back.setText(button.title);
                            }
                            text_left.setVisibility(View.GONE);
                            break;

                        case BOTH_STYLE:
                            if (!TextUtils.isEmpty(button.title)) {
                                text_back.setText(button.title);
                            }
                            if (!TextUtils.isEmpty(button.icon)) {
                                text_left.setText(button.icon);
                            }
                            break;

                        default:
                            text_back.setText(R.string.back);
                            text_left.setText("U");
                            break;
                        }
                    } else {
                        TextView tv = (TextView) leftBtns[i];
                        // The close button's padding depends on the back label: dp_24 on the left
                        // when the label is showing, otherwise only the dp_6 right padding.
                        tv.setPadding(dp_6, 0, 0, 0);
                        switch (button.style) {
                        case ICON_STYLE:
                            if (!TextUtils.isEmpty(button.icon)) {
                                setTvIconType(tv);
                                tv.setText(button.icon);
                                if (leftBtns[0].findViewById(R.id.text_back).isShown()) {
                                    tv.setPadding(dp_24, 0, dp_6, 0);
                                } else {
                                    tv.setPadding(0, 0, dp_6, 0);
                                }
                            }
                            break;

                        case TITLE_STYLE:
                            if (!TextUtils.isEmpty(button.title)) {
                                tv.setTypeface(Typeface.DEFAULT);
                                tv.setText(button.title);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }

                if (leftBtns[i].getVisibility() == View.VISIBLE) {
                    if (i == 0) {
                        if (!TextUtils.isEmpty(button.callback)) {
                            setBackMethod = true;
                            backTitleButton = button;
                            leftBtns[i].setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    btnBackMethod(button);
                                }
                            });
                        } else {
                            leftBtns[i].setOnClickListener(this);
                            setBackMethod = false;
                        }
                    } else {
                        if (!TextUtils.isEmpty(button.callback)) {
                            leftBtns[i].setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    btnBackMethod(button);
                                }
                            });
                        } else {
                            leftBtns[i].setOnClickListener(null);
                        }
                    }
                }
            }
        }
    }

    // 处理点击back按钮回调
    protected void btnBackMethod(WebviewTitleParseBean.TitleButton button) {
        // 页面出错时直接finish
        if (webError) {
            // While the page is in the error state, a callback would have no target, so the screen
            // closes instead.
            finish();
        } else {
            StringBuilder jsBuilder = new StringBuilder();
            // Builds "javascript:callback('params')", inserting the parameters unescaped inside
            // single quotes. For example, callback "onBack" with parameters "a" gives
            // javascript:onBack('a'); empty parameters give ''.
            jsBuilder.append("javascript:").append(button.callback).append("('");
            jsBuilder.append(TextUtils.isEmpty(button.callbackParameters) ? "" : button.callbackParameters).append("')");
            webView.loadUrl(jsBuilder.toString());
        }
    }

    // 在线播放视频
    @JavascriptInterface
    public void playVideoOnlineAndroid(String videoUrl) {
        mWebViewPresenter.playVideoOnline(videoUrl);
    }

    // 设置分享按钮是否显示,设置分享内容
    @JavascriptInterface
    public void jsSetControl(int flag, String jsonStr) {
        if (!mWebViewPresenter.isActive()) {
            return;
        }
        final JsWebViewParseBean jsWebViewParseBean = (JsWebViewParseBean) JsonUtil
                .fromJson(jsonStr, JsWebViewParseBean.class);
        LogUtil.verbose("type = " + flag + "\njsonStr == " + jsonStr);
        if (jsWebViewParseBean != null) {
            // Only flag 0, the share-button control, is handled; other flags and unparsable JSON
            // do nothing.
            switch (flag) {
            case 0:
                setBtnShareState(jsWebViewParseBean);
                break;

            default:
                break;
            }
        }
    }

    private void setBtnShareState(final JsWebViewParseBean bean) {
        webviewHandler.post(new Runnable() {

            @Override
            public void run() {
                // show must be exactly 1 and url non-empty; otherwise the share button is removed
                // from the layout.
                if (bean.show != 1 || TextUtils.isEmpty(bean.url)) {
                    btnShare.setVisibility(View.GONE);
                    return;
                }

                setShareContent(bean.url, bean.title, bean.image, bean.content);

                // 三个点可见时显示分享按钮，否则三个点改为分享
                if (btnMore.getVisibility() == View.VISIBLE) {
                    btnShare.setVisibility(View.VISIBLE);
                    btnMortType = 0;
                } else {
                    btnShare.setVisibility(View.GONE);
                    btnMore.setText(R.string.share);
                    btnMore.setVisibility(View.VISIBLE);
                    btnMortType = 1;
                }
            }
        });
    }

    // 返回上一页面
    @JavascriptInterface
    public void doBack() {
        // Runs on the UI thread because goBack must not be called from the bridge thread. isGoBack
        // lets myPageFinished apply reload-on-return; with no history the screen closes.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null && webView.canGoBack()) {
                    isGoBack = true;
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void backToRoot() {
        mWebViewPresenter.backToRoot();
    }

    @JavascriptInterface
    public void jsFinish() {
        if (mWebViewPresenter.isActive()) {
            finish();
        }
    }

    // 针对H5，关闭当前窗口
    @JavascriptInterface
    public void closeWindow() {
        if (mWebViewPresenter.isActive()) {
            finish();
        }
    }

    // 回退键事件，是否直接调用h5的回退方法
    @JavascriptInterface
    public void jsSetBack(String flag, String jsbackMethod) {
        if (mWebViewPresenter.isActive()) {
            // "1" installs the function and "0" clears it; any other flag keeps the current JS
            // back setting. Every active call still cancels a nav-bar back callback and pay mode.
            if ("1".equals(flag)) {
                this.jsbackMethod = jsbackMethod;
                isDoJsBackMethod = true;
            } else if ("0".equals(flag)) {
                isDoJsBackMethod = false;
                this.jsbackMethod = "";
                this.jsbackMethod = null;
            }
            setBackMethod = false;
            backTitleButton = null;
            isPayH5 = false;
        }
    }

    // 唤起微信分享
    @JavascriptInterface
    public void shareToWX(String title, String content, String image,
                          String contentUrl) {
        // These four methods differ only in which share target they call; the page supplies every
        // field unchecked.
        ShareUtil.shareToWeixin(context, contentUrl, title, image, content);
    }

    // 唤起微信分享
    @JavascriptInterface
    public void shareToFriend(String title, String content, String image,
                              String contentUrl) {
        ShareUtil.shareToWeixinCircle(context, contentUrl, title, image, content);
    }

    // 唤起qq分享
    @JavascriptInterface
    public void shareToQQ(String title, String content, String image,
                          String contentUrl) {
        ShareUtil.shareToQq(context, contentUrl, title, image, content);
    }

    // 唤起qq空间分享
    @JavascriptInterface
    public void shareToQzone(String title, String content, String image,
                             String contentUrl) {
        ShareUtil.shareToQzone(context, contentUrl, title, image, content);
    }

    @JavascriptInterface
    public void contactUs(String json) {
        mWebViewPresenter.contactUs(json);
    }

    @JavascriptInterface
    public void callUs(String json) {
        mWebViewPresenter.callUs(json);
    }

    @JavascriptInterface
    public String getVersion() {
        // External pages get "" so the app version and openid are exposed only to internal hosts.
        return isIbeiliao ? version : "";
    }

    @JavascriptInterface
    public String getOpenid() {
        return isIbeiliao ? SharedPrefs.getString("openid", "") : "";
    }

    /**
     * 得到网络状态
     */
    @JavascriptInterface
    public int getNetworkType() {
        // Returns NetworkUtil's code unchanged; its meaning is defined there.
        int type = NetworkUtil.getNetworkType(this);
        return type;
    }

    @JavascriptInterface
    public void showLogin(String json) {
        if (mWebViewPresenter.isActive()) {
            LoginActivity.startActivityForShowLogin(this, json, REQEUSTCODE_SHOW_LOGIN);
        }
    }

    @JavascriptInterface
    public void chooseUsers(String title, String selectedUserJson, String callback) {
        // Unparsable or null JSON means no pre-selection. The callback name travels in the bundle
        // as "WEB_CALLBACK" and comes back in the result, where onActivityResult falls back to
        // "receiveNotifyMembers" if it is empty.
        List<SelectGroupMemberViewBean> selectedMember = (List<SelectGroupMemberViewBean>) JsonUtil
                .fromJson(selectedUserJson, new TypeToken<List<SelectGroupMemberViewBean>>() {
                }.getType());
        Bundle b = new Bundle();
        if (selectedMember != null) {
            b.putSerializable("INTENT_CHECKED_MEMBER", (ArrayList<SelectGroupMemberViewBean>) selectedMember);
        }
        b.putInt("INTENT_SELECT_TYPE", 2);
        b.putString("WEB_CALLBACK", callback);
        b.putString("INTENT_SELECTED_MEMBER_TITLE", getString(R.string.bm_chat_choose_user_receive));
        AliasUtil.openPage(context, "com.ralvodor.app.contact.selectgroupmember", b, REQEUSTCODE_CHOOSE_MEMBER);
    }

    // 支付
    @JavascriptInterface
    public void pay(String webUrl, int urlType) {
        mWebViewPresenter.pay(webUrl, urlType);
    }

    @JavascriptInterface
    public void pay2(String orderId) {
        mWebViewPresenter.pay2(orderId);
    }

    // 钱包充值
    @JavascriptInterface
    public void rechargeBLWallet(String params) {
        mWebViewPresenter.rechargeBLWallet(params);
    }

    @JavascriptInterface
    public void showBottomBar() {
    }

    @JavascriptInterface
    public void hideBottomBar() {
    }

    // 显示标题栏
    @JavascriptInterface
    public void showTopBar() {
        webviewHandler.sendEmptyMessage(MSG_SHOWTOPBAR);
    }

    // 隐藏标题栏
    @JavascriptInterface
    public void hiddeTopBar() {
        webviewHandler.sendEmptyMessage(MSG_HIDETOPBAR);
    }

    // 显示分享框
    @JavascriptInterface
    public void showShareBar(String contentUrl, String title, String imageUrl,
                             String content) {
        // The payload is stored now, on the bridge thread, and read later when the handler shows
        // the share sheet.
        setShareContent(contentUrl, title, imageUrl, content);
        webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
    }

    @JavascriptInterface
    public void showShareBar(final String contentUrl, final String title, final String imageUrl,
                             final String content, final String platforms) {
        setShareContent(contentUrl, title, imageUrl, content);
        webviewHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareUtil.ShareParams params = ShareUtil.ShareParams.create();
                List<String> platformList = null;
                // A comma list such as "a,b" becomes ["a","b"]; an empty string leaves the
                // platform list at its default.
                if (!TextUtils.isEmpty(platforms)) {
                    platformList = Arrays.asList(platforms.split(","));
                    params.setPlatforms(platformList);
                }
                // Share type 2, mode 6 and position -1 match the arguments the MSG_SHOWSHAREBAR
                // handler passes to ShareUtil.share.
                ShareUtil.share(WebviewAct.this, params
                        .setShareType(2)
                        .setTitle(title)
                        .setContent(content)
                        .setLink(contentUrl)
                        .setImageUrl(imageUrl)
                        .setRemark("")
                        .setShareMode(6)
                        .setPosition(-1)
                        .setShowExtraChannels(true));
            }
        });
    }

    private void setShareContent(String contentUrl, String title, String imageUrl,
                                 String content) {
        url = contentUrl;
        WebviewAct.this.title = title;
        image = imageUrl;
        WebviewAct.this.content = content;
    }

    // 显示软键盘
    @JavascriptInterface
    public void showKeyboard() {
        webviewHandler.sendEmptyMessage(MSG_SHOWKEYBOARD);
    }

    // 复制到剪切板
    @JavascriptInterface
    public void copyToClipboard(String msg) {
        mWebViewPresenter.copyToClipboard(msg);
    }

    // 获取参数
    @JavascriptInterface
    public String getParm() {
        // Only internal pages get parameters. Entries are joined as key=value& and the trailing &
        // is cut, so {a=1, b=2} yields "a=1&b=2" in HashMap iteration order; a null or empty map
        // yields "".
        if (!isIbeiliao) {
            return "";
        }
        StringBuffer globalPram = new StringBuffer();
        if (webViewParm != null) {
            for (Map.Entry<String, String> entry : webViewParm.entrySet()) {
                LogUtil.debug(entry.getKey() + "=" + entry.getValue() + "&");
                globalPram.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        if (TextUtils.isEmpty(globalPram.toString())) {
            return "";
        } else {
            return globalPram.toString().substring(0,
                    globalPram.toString().length() - 1);
        }
    }

    // 保存页面截图到相册
    @JavascriptInterface
    public void savePage() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without write permission it only requests it and shows a toast, so the page must
                // call again once permission is granted.
                if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionManager.getInstance().requestPermissions(activity,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, null);
                    ToastUtil.show(activity, R.string.permission_require_write_external_storage);
                } else {
                    // Tries the system WebView capture first, and the X5 capture only when that
                    // returns null and X5 is active.
                    Bitmap bitmap = ShareImageUtil.captureWebView(webView);
                    if (bitmap == null && isX5Enable()) {
                        bitmap = ShareImageUtil.captureX5WebView(WebviewAct.this, webView);
                    }
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(getString(R.string.bm_saving_pic));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The file is written on the io scheduler and the result is handled on the
                    // main thread. A null filename means there was no bitmap, and "" means
                    // saveBitmap failed; each shows a different error toast. Any other value is
                    // added to the gallery.
                    Observable.just(bitmap)
                            .map(new Func1<Bitmap, String>() {
                                @Override
                                public String call(Bitmap bitmap) {
                                    String filename = null;
                                    if (bitmap != null) {
                                        filename = StorageUtil.getPicDir()
                                                + File.separator
                                                + PATH_SAVE_PAGE
                                                + System.currentTimeMillis()
                                                + ".png";
                                        if (ImageFileUtil.saveBitmap(filename, bitmap, true, Bitmap.CompressFormat.PNG) == null) {
                                            filename = "";
                                        }
                                    }
                                    return filename;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String filename) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (filename == null) {
                                        ToastUtil.show(WebviewAct.this, R.string.error_save_page);
                                    } else if (TextUtils.equals("", filename)) {
                                        ToastUtil.show(WebviewAct.this, R.string.error_save_page_permission);
                                    } else {
                                        ImageFileUtil.notifyGallery(WebviewAct.this, new File(filename));
                                        ToastUtil.show(WebviewAct.this, R.string.ok_save_page);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors thrown in the chain also close the progress dialog
                                    // before the failure toast.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    ToastUtil.show(WebviewAct.this, R.string.error_save_page);
                                }
                            });
                }
            }
        });
    }

    // 对webview加载状态监听
    protected void myPageStarted(com.tencent.smtt.sdk.WebView view, String url,
                                 Bitmap favicon) {

    }

    // 对webview加载状态监听
    protected void myPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
        // Order matters: the title updates first, then a pending back navigation may reload this
        // page, then a backReload mark from this page is recorded.
        setTitleText(view);

        // 后退时按需重新加载
        if (isGoBack) {
            isGoBack = false;
            backReloadWebview(view, url);
        }

        // backwebview 地址列表
        if (canAddBackUrl) {
            canAddBackUrl = false;
            if (!mArrayListBackReloadUrl.contains(url)) {
                mArrayListBackReloadUrl.add(url);
                LogUtil.debug("backReload url == " + url);
            }
        }
    }

    // 自动重新加载
    private void backReloadWebview(com.tencent.smtt.sdk.WebView view, String url) {
        // Reloads only pages recorded through backReload; other history entries are shown as
        // cached.
        if (!mArrayListBackReloadUrl.isEmpty()
                && mArrayListBackReloadUrl.contains(url)) {
            view.reload();
        }
    }

    // 对webview加载状态监听
    protected void myReceivedError(com.tencent.smtt.sdk.WebView view,
                                   int errorCode, String description, String failingUrl) {
        // The empty-state view is inflated from its stub only once, and its reload button clears
        // webError and shows the web content again. Every right button is hidden and the title bar
        // is forced visible even if the page hid it, so the user can still navigate back.
        webError = true;
        if (lin_empty == null) {
            lin_empty = ((ViewStub) findViewById(R.id.stub_webview_empty)).inflate();
            lin_empty.findViewById(R.id.btn_reload).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            lin_empty.setVisibility(View.GONE);
                            webError = false;
                            parent.setVisibility(View.VISIBLE);
                            if (webView != null) {
                                webView.reload();
                            }
                        }
                    });
        }
        // 隐藏，出错后，隐藏分享等
        if (rightBtns != null) {
            for (int i = 0; i < rightBtns.length; i++) {
                if (rightBtns[i] != null) {
                    rightBtns[i].setVisibility(View.GONE);
                }
            }
        }
        parent.setVisibility(View.GONE);
        lin_empty.setVisibility(View.VISIBLE);
        rel_title_bar.setVisibility(View.VISIBLE);
        initTitleView(myTitle);
    }

    /**
     * Skips when the page owns the title or the title is unchanged. A null title, or one
     * containing "web" such as "webview", is replaced by a fixed not-found text.
     */
    private void setTitleText(com.tencent.smtt.sdk.WebView view) {
        if (view != null) {
            String title = view.getTitle();
            if (canSetTitleAuto || TextUtils.equals(myTitle, title)) {
                return;
            }
            myTitle = title == null || title.contains("web") ? "找不到网页" : title;
            initTitleView(myTitle);
        }
    }

    public void onEventMainThread(NewWebviewEvent event) {
        if (event != null) {
            switch (event.type) {
            case 0:
                // Passes the closed page's title to this page's "newWebviewCallback" function,
                // with false as the first argument to sendCallback.
                mWebViewPresenter.sendCallback(false, event.title, "newWebviewCallback");
                break;

            default:
                break;
            }
        }
    }

    /**
     * Built-in prefixes are phone dialing plus three external app schemes; setCustomSchemes
     * appends more. Index 0 goes to dialPhone and every other index to openExternalApp, so the
     * position of a scheme decides how it is handled.
     */
    class SchemeWebViewClient extends WebViewClient {
        private String[] customSchemes = new String[] { "tel:", "weixin://", "alipays://", "taobao://" };
        private int schemeCount = customSchemes.length;

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            myReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request, so such pages do not load.
            handler.cancel();
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            myPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            myPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            LogUtil.debug("url=" + url);
            if (new CMBKeyboardFunc(WebviewAct.this).HandleUrlCall(view, url)) {
                return true;
            }

            for (int i = 0; i < schemeCount; i++) {
                if (url.startsWith(customSchemes[i])) {
                    switch (i) {
                    case 0:
                        return dialPhone(url);
                    default:
                        return openExternalApp(url);
                    }
                }
            }

            if (UrlRouter.isRouterUrl(url)) {
                UrlRouter.open(WebviewAct.this, url);
                return true;
            }

            if (TextUtils.isEmpty(url)) {
                return true;
            }

            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }

            matchIbeiliao(url);
            LogUtil.info("url___晴川内部链接 " + isIbeiliao);
            return false;
        }

        /**
         * Returns true even when no app can handle the intent, so the WebView never tries the
         * scheme itself. Three schemes get an install-hint toast; any other failure is only
         * logged.
         */
        private boolean openExternalApp(String url) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                if (url.startsWith("weixin://")) {
                    ToastUtil.show(getApplicationContext(), "您没有安装微信");
                } else if (url.startsWith("alipays://")) {
                    ToastUtil.show(getApplicationContext(), "您没有安装支付宝");
                } else if (url.startsWith("taobao://")) {
                    ToastUtil.show(getApplicationContext(), "您没有安装淘宝");
                }
                LogUtil.error("不支持的url=" + url, e);
            }
            return true;
        }

        /**
         * Returns false when the dialer cannot start, which leaves the tel: URL for the WebView to
         * process.
         */
        private boolean dialPhone(String url) {
            boolean isHandle = false;
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                isHandle = true;
            } catch (Exception e) {
                LogUtil.error("", e);
            }
            return isHandle;
        }

        /**
         * A null or empty array is a no-op. Otherwise the array grows and the new schemes follow
         * the originals, for example 4 + 2 = 6 entries, and schemeCount tracks the new length.
         * Matching stops at the first prefix that fits, so duplicates keep their earlier handling.
         */
        public void setCustomSchemes(String[] schemes) {
            if (schemes == null) {
                return;
            }
            int schemesLen = schemes.length;
            if (schemesLen <= 0) {
                return;
            }

            int baseLen = customSchemes.length;
            customSchemes = Arrays.copyOf(customSchemes, baseLen + schemesLen);
            for (int i = 0; i < schemesLen; i++) {
                customSchemes[baseLen + i] = schemes[i];
            }
            schemeCount = customSchemes.length;
        }
    }

    /**
     * Shared by both chrome clients. It parks the WebView's callback in the activity's fields and
     * starts a picker; onActivityResult with FILECHOOSER_RESULTCODE later answers and clears that
     * callback. It also drives the title and progress bar for both clients.
     */
    class FileChooserHelper {

        public boolean showFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
            mValueCallback = filePathCallback;
            // At least one image can always be picked on this path.
            selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
            launchChooser(selectImgMax);
            return true;
        }

        /**
         * The legacy path accepts a single Uri, so the picker is limited to one image; the accept
         * type and capture arguments are ignored.
         */
        public void openFileUploader(ValueCallback valueCallback) {
            mUploadMessage = valueCallback;
            selectImgMax = 1;
            launchChooser(selectImgMax);
        }

        public void openFileChooser2(ValueCallback valueCallback, String acceptType) {
            openFileUploader(valueCallback);
        }

        public void openFileChooser3(ValueCallback valueCallback, String acceptType, String capture) {
            openFileUploader(valueCallback);
        }

        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
            setTitleText(view);
        }

        private void launchChooser(int maxCount) {
            // photosType 0 opens the in-app MediaSelectActivity with the limit. Otherwise a system
            // image chooser opens, which ignores maxCount.
            if (photosType <= 0) {
                Intent chooser = new Intent(WebviewAct.this, MediaSelectActivity.class);
                chooser.putExtra("select_mode", 0);
                chooser.putExtra("select_image_max", maxCount);
                startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        }

        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int progress) {
            // The bar disappears at 100 and reappears for any lower value, so a new page load
            // shows it again.
            if (progress == 100) {
                progressbar.setVisibility(android.view.View.GONE);
            } else {
                if (progressbar.getVisibility() == android.view.View.GONE)
                    progressbar.setVisibility(android.view.View.VISIBLE);
                progressbar.setProgress(progress);
            }
        }
    }

    /**
     * Installed only when X5 is active. Every callback it overrides delegates to
     * FileChooserHelper, and the three-argument openFileChooser hooks the X5 legacy chooser entry
     * point.
     */
    public class ChooserChromeClient extends WebChromeClient {
        FileChooserHelper fileChooser;

        public ChooserChromeClient() {
            fileChooser = new FileChooserHelper();
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return fileChooser.showFileChooser(webView, filePathCallback, fileChooserParams);
        }

        public void openFileUploader(ValueCallback valueCallback) {
            fileChooser.openFileUploader(valueCallback);
        }

        public void openFileChooser2(ValueCallback valueCallback, String acceptType) {
            fileChooser.openFileChooser2(valueCallback, acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
            fileChooser.openFileChooser3(valueCallback, acceptType, capture);
        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
            super.onReceivedTitle(view, title);
            fileChooser.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int progress) {
            fileChooser.onProgressChanged(view, progress);
            super.onProgressChanged(view, progress);
        }
    }

    /**
     * Installed for the system WebView, passing parent/videoLayout to BaseChromeClient. It adds
     * the same file-chooser delegation as ChooserChromeClient and ties fullscreen video to the
     * title bar and screen orientation.
     */
    public class VideoChromeClient extends BaseChromeClient {
        FileChooserHelper fileChooser = new FileChooserHelper();

        public VideoChromeClient() {
            super();
        }

        public VideoChromeClient(Activity activity, View enterLayout, ViewGroup exitLayout) {
            super(activity, enterLayout, exitLayout);
        }

        public VideoChromeClient(Activity activity, View enterLayout, ViewGroup exitLayout, View loadView) {
            super(activity, enterLayout, exitLayout, loadView);
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return fileChooser.showFileChooser(webView, filePathCallback, fileChooserParams);
        }

        public void openFileUploader(ValueCallback valueCallback) {
            fileChooser.openFileUploader(valueCallback);
        }

        public void openFileChooser2(ValueCallback valueCallback, String acceptType) {
            fileChooser.openFileChooser2(valueCallback, acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
            fileChooser.openFileChooser3(valueCallback, acceptType, capture);
        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
            super.onReceivedTitle(view, title);
            fileChooser.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int progress) {
            fileChooser.onProgressChanged(view, progress);
            super.onProgressChanged(view, progress);
        }

        @Override
        protected void onFullscreenChanged(boolean isFullscreen) {
            super.onFullscreenChanged(isFullscreen);
            // Entering fullscreen hides the title bar and forces landscape; leaving restores the
            // bar and forces portrait. The resulting configuration change reaches
            // onRotationChanged, which recolors the status bar.
            if (isFullscreen) {
                webviewHandler.sendEmptyMessage(MSG_HIDETOPBAR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                webviewHandler.sendEmptyMessage(MSG_SHOWTOPBAR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private boolean isX5Enable() {
        return ContextHelper.isX5Enabled();
    }

    /**
     * Looks up the MediaStore row whose DATA equals the path and returns its _ID content Uri. When
     * no row exists, an empty path returns null and any other path inserts a new row, returning
     * the inserted Uri. The cursor is closed on both branches.
     */
    public static Uri getImageContentUri(Context context, String imageFile) {
        String filePath = imageFile;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor
                    .getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.isEmpty()) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler webviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mWebViewPresenter.isActive()) {
                return;
            }
            switch (msg.what) {
            case MSG_HIDETOPBAR:
                rel_title_bar.setVisibility(View.GONE);
                break;

            case MSG_SHOWTOPBAR:
                rel_title_bar.setVisibility(View.VISIBLE);
                break;

            case MSG_SHOWKEYBOARD:
                // The keyboard is toggled 100 ms later on the Timer's thread, which then cancels
                // itself. toggleSoftInput flips the current state, so it can hide a keyboard that
                // is already open; the isActive value is only logged.
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                final boolean active = imm.isActive();
                LogUtil.debug(WebviewAct.class.getSimpleName(), active + "");
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.debug(WebviewAct.class.getSimpleName(), active + "run");
                        if (imm != null) {
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        timer.cancel();
                    }
                }, 100);
                break;

            case MSG_SHOWSHAREBAR:
                // Uses the fields last written by setShareContent; null fields are passed through
                // as they are.
                ShareUtil.share(WebviewAct.this, 2,
                        content, image, url, "", 6, -1, true, title);
                break;

            case MSG_SHOWMOREBUTTON:
                btnMore.setVisibility(View.VISIBLE);
                break;

            case MSG_HIDEMOREBUTTON:
                btnMore.setVisibility(View.INVISIBLE);
                break;

            case MSG_SHOWCLOSEBUTTON:
                btnOff.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDECLOSEBUTTON:
                btnOff.setVisibility(View.GONE);
                break;

            default:
                break;
            }
        }
    };

    /**************************************** Click ****************************************/
    @Override
    public void onClick(View view) {
        // The back button goes through onBackPressed, so clicks follow the same priority chain as
        // the hardware key. text1 to text3 are rows of the menuDialog layout.
        switch (view.getId()) {

        case R.id.navi_bar_leftbtn: {
            onBackPressed();
        }
        break;

        case R.id.webview_off: {
            finish();
        }
        break;

        case R.id.webview_share: {
            webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
            break;
        }

        case R.id.text1: {
            ClipboardUtil.copy(weburl, this);
            ToastUtil.show(this, getString(R.string.webview_tx_copysuccess));
            menuDialog.dismiss();
        }
        break;

        case R.id.text2: {
            SystemUtil.openBrowser(this, Uri.parse(weburl));
            dialogDismiss();
        }
        break;

        case R.id.text3: {// 取消
            dialogDismiss();
        }
        break;

        case R.id.webview_right: {
            // Type 0 shares the live WebView URL with default text and myTitle; type 1 shares the
            // content a page set through jsSetControl.
            if (btnMortType == 0) {
                ShareUtil.share(WebviewAct.this, 2,
                        getString(R.string.bm_share_web_content_default),
                        "IMG_ICON_LINK", webView.getUrl(), "", 6,
                        -1, true, myTitle);
            } else {
                webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Builds a bottom sheet of five actions tagged 1 to 5; item clicks read that number from the
     * view tag stored under R.layout.dialog_shareform_item. The share text is the visible title,
     * trimmed to 20 characters, formatted with share_dongtai, and followed by weburl in
     * contentString.
     */
    private void showDialog() {
        menuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        View menu = LayoutInflater.from(this).inflate(R.layout.bottom_shareutil, null);
        GridView grid_share = (GridView) menu.findViewById(R.id.grid_share);
        ArrayList<ShareForm> shareFormList = new ArrayList<>();
        shareFormList.add(new ShareForm(1, "分享到班级", R.drawable.share_wv_class));
        shareFormList.add(new ShareForm(2, "分享给他人", R.drawable.share_wv_other));
        shareFormList.add(new ShareForm(3, "系统浏览器打开", R.drawable.share_wv_browser));
        shareFormList.add(new ShareForm(4, "复制链接", R.drawable.share_copy));
        shareFormList.add(new ShareForm(5, "刷新", R.drawable.share_wv_refresh));
        grid_share.setAdapter(new ShareFormAdapter(this, shareFormList));
        String contentText = titleTextView.getText().toString();

        // For example, a 25-character title keeps its first 20 characters before it is formatted.
        if (contentText != null && contentText.length() > 20) {
            contentText = contentText.substring(0, 20);
        }
        contentText = getString(R.string.share_dongtai, contentText);

        final String webfinal = contentText + weburl;
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", contentText);
        params.put("imgurl", null);
        params.put("contentUrl", weburl);
        params.put("contentString", webfinal);

        grid_share.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {
                int tag = (Integer) view
                        .getTag(R.layout.dialog_shareform_item);
                Intent intent = new Intent();
                switch (tag) {

                case 1: {
                    intent.setClass(getBaseContext(), ShareToClassActivity.class);
                    intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, params);
                    startActivity(intent);
                }
                break;

                case 2: {
                    intent.setClass(getBaseContext(), ChatHomeContactAty.class);
                    intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, params);
                    startActivity(intent);
                }
                break;

                case 3: {
                    SystemUtil.openBrowser(WebviewAct.this, Uri.parse(weburl));
                }
                break;

                case 4: {
                    ClipboardUtil.copy(weburl, WebviewAct.this);
                    ToastUtil.show(WebviewAct.this, getString(R.string.webview_tx_copysuccess));
                }
                break;

                case 5: {
                    webView.reload();
                }
                break;

                default:
                    break;
                }
                // Every item, including unknown tags, closes the sheet after acting.
                dialogDismiss();
            }
        });

        menu.findViewById(R.id.text_share_friends).setVisibility(View.GONE);
        menu.findViewById(R.id.text_share_class).setVisibility(View.GONE);
        mFindViewById(menu, R.id.text_share_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });
        // The sheet spans the full screen width; its y offset is set to the screen height before
        // the attributes are applied.
        int[] size = SystemUtil.getScreenSize(WebviewAct.this);

        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(size[0], ViewGroup.LayoutParams.WRAP_CONTENT);
        menuDialog.setContentView(menu, params2);
        Window window = menuDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = size[1];
        menuDialog.onWindowAttributesChanged(wl);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    private void dialogDismiss() {
        // Null- and visibility-checked so it is harmless before showDialog has run or after the
        // sheet has closed.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }
    /**************************************** Click ****************************************/
}
