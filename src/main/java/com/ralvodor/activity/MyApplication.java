/*
 * Bootstraps the app process: attachBaseContext starts performance monitoring in the main process
 * and installs secondary dex files, then onCreate sets the tracker channel, runs loadSDK and hands
 * off to AppInitializer. loadSDK works only when the current process name equals the package name.
 * It sets up, in a fixed sequence, crash reporting, upload naming, storage, analytics, HTTP
 * defaults, chat, the database, images, sharing, maps and networking. The HTTP setup registers
 * shared request parameters, a user agent, loading and retry dialogs, and an error listener that
 * reacts to error code 1004. Some steps rely on earlier ones, such as SharedPrefs being ready
 * before the HTTP parameters read the stored openid.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ralvodor.R;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.chat.ChatInitializer;
import com.ralvodor.util.AppInitializer;
import com.ralvodor.common.AppConstants;
import com.ralvodor.report.CrashReporter;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.homepage.conversation.manager.ConversationInitializer;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.loaddex.DexLoader;
import com.ralvodor.performance.monitor.PagePerformance;
import com.ralvodor.performance.monitor.PerformanceMonitor;
import com.ralvodor.sdk.ChatSdkManager;
import com.ralvodor.sharelibrary.manager.ShareManager;
import com.ralvodor.tracker.common.DeviceInfo;
import com.ralvodor.tracker.common.TrackerConfig;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager;
import com.ralvodor.util.AliasUtil;
import com.ralvodor.util.AppLinkRouter;
import com.ralvodor.util.BitmapUtil;
import com.ralvodor.util.ChannelUtil;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.ContextHelper;
import com.ralvodor.util.DbUtils2;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.MessageManager;
import com.ralvodor.util.SessionManager;
import com.ralvodor.util.ShareHelper;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogClickListener;
import com.baidu.mapapi.SDKInitializer;
import com.imageloader.ImageLoader2;
import com.imageloader.ImageLoaderConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.thirdparty.sdk.SdkInstaller;
import com.umeng.analytics.MobclickAgent;

import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends Application {

    public HashMap<String, String> hasGagTargetId = new HashMap<String, String>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Monitoring starts only in the main process, found by a process name equal to the package
        // name ignoring case; a null name or any other process skips it.
        String processName = ConfigUtil.getProcessName(this);

        if (processName != null && processName.equalsIgnoreCase(getPackageName()))
        {
            // Both operands are the same literal, so they compare equal and the else branch runs,
            // starting the monitor with debug off.
            if(!TextUtils.equals("release", "release")) {
                PerformanceMonitor.setDebug(true);
            } else {
                PerformanceMonitor.setDebug(false);
            }

            PerformanceMonitor.start();
        }

        // From Lollipop on, MultiDex.install loads the extra dex files; older releases use
        // DexLoader instead, which loads them in every process except its own loader process.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(base);
        } else {
            boolean res = DexLoader.getInstance().isLoaderProcess(base);
            if(!res){
                DexLoader.getInstance().loadDex(base);
            }
        }
    }

    @Override
    public void onCreate() {
        // On older releases the loader process runs none of the setup below, not even
        // super.onCreate; on Lollipop and later this branch is always taken.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || !DexLoader.getInstance().isLoaderProcess(this)) {
            super.onCreate();

            //初始化埋点
            initTracker();

            //初始化三方SDK
            loadSDK();

            //组件初始化
            AppInitializer.initialize(this);

            LogUtil.info(System.currentTimeMillis() + ",myapplication--endInit");
        }
    }

    /**
     * 初始化埋点
     */
    private void initTracker() {
        // buildUserAgent later assigns this same channel again.
        TrackerConfig.channel = "aile";
    }

    private void initThirdPartyLib () {
        if (!SdkInstaller.isInstalled(this)) {
            SdkInstaller.install(this);
        }
    }

    public void loadSDK() {
        String processName = ConfigUtil.getProcessName(this);

        // Unlike the check in attachBaseContext this comparison is case sensitive; in any other
        // process, or with a null name, nothing below runs.
        if (processName != null && processName.equals(getPackageName())) {

            initBugly();

            // 初始化三方SDK
            initThirdPartyLib();

            initUploadHandler();

            LogUtil.info(System.currentTimeMillis() + ",myapplication-startInit");

            // 会话初始化
            ConversationInitializer.init(this);

            // Must stay ahead of initAnalyticsAndHttp, which reads the stored openid through
            // SharedPrefs when it adds the shared request parameters.
            SharedPrefs.init(this);

            //初始化事件统计管理
            EventTracker.getInstance().init(this);

            //初始化会话监控
            SessionManager.getInstance().init(this);

            EventTracker.enabled = true;

            initAnalyticsAndHttp();

            // 聊天sdk的初始化
            ChatInitializer.init(this);

            // 初始化数据库
            DbUtils2.init(this, "beiliao_parent.db", ConfigUtil.getLeagueVersionCode(this), AppConstants.DB_VERSION, new DbUtils2.DbInitCallback() {
                @Override
                public void onInitFinish() {
                    LogUtil.debug("BeiliaoDbUtils-->onInitFinish()");
                    // Runs once the database is ready; only then is the message cache initialized
                    // and a ChatNewMessageEvent posted on the EventBus.
                    MessageDbCache.getInstance().init(MyApplication.this);
                    EventBus.post(new ChatNewMessageEvent());
                }
            });

            ShareUtil.configPlatforms(this);

            AliasUtil.init("com.ralvodor.parent");

            ChatLoginHelper.init(this);

            initContextHelper(this);

            initImageLoader(this);

            initUtilManager();

            initShareLibrary();

            initBaiduMap();

            // umeng 配置
            MobclickAgent.d(false);
            MobclickAgent.b(false);

            MessageManager.getInstance().init(getApplicationContext());

            NetworkUtil.init(this);

            // A failure in the chat SDK is printed and swallowed, so the remaining steps and app
            // start still go ahead.
            try {
                ChatSdkManager.getInstance().init(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The two literals are equal, so page performance debugging is switched off.
            PagePerformance.setDebug(!TextUtils.equals("release", "release"));
        }
    }

    private void initContextHelper(Context context) {
        ContextHelper.init(context);
    }

    private void initBugly() {
        // The crash-report app id and the raw channel come from manifest meta-data. ChannelUtil
        // turns the raw channel into the reported one, and the debug flag comes from a boolean
        // resource.
        String bugly_appid = ConfigUtil.getMetaData(this, "BUGLY_ID");
        String umeng_channel = ConfigUtil.getMetaData(this, "UMENG_CHANNEL");
        String channelInfo = ChannelUtil.getChannel(this, umeng_channel);
        boolean isDebugMode = getResources().getBoolean(R.bool.Bugly_Debug_Model);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(channelInfo);
        CrashReporter.init(this,bugly_appid,isDebugMode,strategy);
        LogUtil.debug("init bugly-->bugly_appid=" + bugly_appid
                + " app channel=" + channelInfo
                + " isDebugModel=" + isDebugMode);
    }

    private void initBaiduMap() {
        // 初始化百度地图
        // generic 非机型时不检测地图SO库
        try {
            if (!"generic".equalsIgnoreCase(android.os.Build.BRAND)) {
                SDKInitializer.initialize(this);
            }
        } catch (Throwable e) {
            // Throwable is caught, not just Exception, so Errors such as a failed native library
            // link also land here; maps are then disabled through MapConfig and the failure is
            // reported.
            com.ralvodor.helper.MapConfig.setEnabled(false);
            ErrorReporter.getInstance().report("地图初始化失败 " + e, "100");
        }
    }

    private void initAnalyticsAndHttp() {
        String channel_key = "UMENG_CHANNEL";
        // The channel is resolved the same way as in initBugly, and it is used both for analytics
        // and as the channel request parameter.
        String channel_name = ChannelUtil.getChannel(this, ConfigUtil.getMetaData(this, channel_key));
        String appkey = ConfigUtil.getMetaData(this, "UMENG_APPKEY");

        // 友盟统计
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, appkey, channel_name));
        LogUtil.info(String.format("c=%s,a=%s", channel_name, appkey));

        new RequestParams().setDebug(false);

        final HttpManager httpManager = HttpManager.getInstance();
        // Both comparisons test fixed literals against "release" and are false, so the manager is
        // initialized with false.
        httpManager.init(this, "debug".equals("release") || "prepublish".equals("release"));
        httpManager.setUserAgent(buildUserAgent());
        // Each value is the one current at this call; for example openid is whatever SharedPrefs
        // holds now, or an empty string when nothing is stored.
        httpManager.addParam("clientid", "1");
        httpManager.addParam("openid", SharedPrefs.getString("openid", ""));
        httpManager.addParam("platform", "2");
        httpManager.addParam("version", ConfigUtil.getVersionName());
        httpManager.addParam("versioncode", "133");
        httpManager.addParam("league_version", ConfigUtil.getLeagueVersion(this));
        httpManager.addParam("league_versioncode", ConfigUtil.getLeagueVersionCode(this) + "");
        // Combines API level and release name, e.g. SDK 28 with release "9" gives "28_9".
        httpManager.addParam("platform_version", android.os.Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE);
        httpManager.addParam("model", android.os.Build.MODEL);
        httpManager.addParam("channel", channel_name);
        httpManager.addParam("imei", DeviceInfo.getImei(this));
        httpManager.setLoadingDialogProvider(new HttpManager.LoadingDialogProvider() {
            @Override
            public Dialog createDialog(Activity context, RequestParams requestParams) {
                // Each call builds a fresh wrap-content dialog with an indeterminate spinner that
                // the user may cancel, showing the loading string.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.getWindow().setAttributes(layoutParams);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(context.getString(R.string.loading));
                return progressDialog;
            }
        });

        httpManager.setRetryDialogProvider(new HttpManager.LoadingDialogProvider() {
            @Override
            public Dialog createDialog(final Activity context, final RequestParams requestParams) {
                // Pressing OK runs the same RequestParams again through the captured manager, so
                // the retry repeats the failed request unchanged.
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setData(new DialogConfirmBean().setmContent(context.getString(R.string.retryMes)).setmOkText(context.getString(R.string.dialogutil_btn_retry)).setmOnClickBtn(new DialogClickListener() {
                    @Override
                    public void onClick(View view, int dialogid) {
                        httpManager.execute(requestParams);
                    }
                }));
                return dialog;
            }
        });

        httpManager.setResponseErrorListener(new HttpManager.ResponseErrorListener() {
            @Override
            public void onError(RequestParams requestParams, String error) {
                // The error body is parsed as an ErrorBean. With errcode 1004 on url "/x", the
                // clipboard gets "Relogin due to api request token invalid, this api is /x" and
                // the report carries the raw error followed by "--/x".
                final ErrorBean errorBean = JsonUtil.fromJson(error, ErrorBean.class);
                if (errorBean != null && errorBean.errcode == 1004) {
                    final String url = requestParams != null && requestParams.url != null ? requestParams.url : "";
                    String msg = "Relogin due to api request token invalid, this api is " + url;
                    ClipboardUtil.copy(msg, MyApplication.this);
                    String api = requestParams != null ? requestParams.url : "";
                    ChatLoginHelper.report(MyApplication.this, 22169, error+"--"+api);
                }

                // Error handling is delegated only when the request itself asks for it; requests
                // without params skip it.
                if (requestParams != null && requestParams.needHandleError()) {
                    HttpErrorHandler.handle(MyApplication.this, errorBean);
                }
            }
        });
    }

    @NonNull
    private String buildUserAgent() {
        // The literal is non-empty, so version is "4.22.0" and the agent becomes
        // "ikidlink-parent-android-Kidlink(Android/Parent_4.22.0)" plus a channel suffix.
        String version = TextUtils.isEmpty("4.22.0") ? "3.5" : "4.22.0";
        StringBuilder sb = new StringBuilder();
        sb.append("ikidlink-parent-android-Kidlink")
                .append("(Android/Parent_")
                .append(version).append(")");

        // The channel is fixed, so only the ";aile" branch runs. The other branches map
        // "hongying", "yojo" and "beiying" to their suffixes and any other channel to ";kidlink".
        String channel = "aile";
        TrackerConfig.channel = channel;

        if("hongying".equals(channel)) {
            sb.append(";hongying");
        } else if("aile".equals(channel)) {
            sb.append(";aile");
        } else if("yojo".equals(channel)) {
            sb.append(";youjiu");
        } else if("beiying".equals(channel)) {
            sb.append(";babylab");
        } else {
            sb.append(";kidlink");
        }

        String userAgent = sb.toString();
        return userAgent;
    }

    private void initImageLoader(Context context) {
        // The loader gets the builder's default configuration for this context.
        ImageLoaderConfig defaultConfig = new ImageLoaderConfig.Builder(context).build();
        ImageLoader2.getInstance().init(defaultConfig);
    }

    /**
     * util manager 初始化
     */
    private void initUtilManager() {
        UrlRouter.setRouter(new AppLinkRouter());
    }

    private void initShareLibrary() {
        ShareManager.getInstance().setShareHelper(new ShareHelper());
    }

    private void initUploadHandler() {
        // Picks the file path to upload: a compressed copy when one is produced, otherwise the
        // original path.
        UploadManager.getInstance().setUploadNameProvider(new UploadManager.UploadNameProvider() {
            @Override
            public String getUploadPath(UploadBean uploadBean) {
                // The base implementation is called but its result is discarded.
                super.getUploadPath(uploadBean);
                // A one-element array lets the anonymous callback store the compressed file, since
                // it can only capture effectively final locals.
                final File[] files = new File[1];
                if (uploadBean.isVideo()) {
                    VideoCompressor.getInstance().compress(uploadBean.originalPath, MyApplication.this.getApplicationContext(), new VideoCompressor.CompressCallback() {
                        @Override
                        public void onResult(String path, int resultCode) {
                            files[0] = new File(path);
                        }
                    });
                } else {
                    files[0] = BitmapUtil.compress(uploadBean.originalPath);
                }
                // files[0] is read as soon as compress returns, so the compressed video is used
                // only if onResult has already run by then. A null from either branch falls back
                // to the original path.
                if (null != files[0]) {
                    return files[0].getAbsolutePath();
                } else {
                    return uploadBean.originalPath;
                }
            }
        });
    }

}
