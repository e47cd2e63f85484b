/*
 * Turns app links into activity launches. The scheme matcher recognises the app and web link
 * prefixes. The link handler sends action links to routeByAction and web or PDF links to the
 * viewer helpers, and the fallback reacts only to unsupported links. routeByAction compares the
 * action against a fixed set of names and calls one open method per name; each reads its values
 * from params and copies them as extras onto the caller's upIntent. Every launch goes through
 * launchIntentIfEnabled, so an intent is started only when isManualClick is true and is otherwise
 * filled in but not started. Web links to the live-share path on the app host go to a live player
 * instead of the web view.
 */
package com.ralvodor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import base.app.util.SharedPrefs;

import com.ralvodor.R;
import com.ralvodor.activity.AddFromClassListAty;
import com.ralvodor.activity.ApplicationProgressAty;
import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.activity.ClassChatAllTopListAty;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.activity.ClassChatListActivity;
import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.activity.KindergartenMapAty;
import com.ralvodor.activity.LostInformationActivity;
import com.ralvodor.activity.MessageListActivity;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.activity.OutBoxActivity;
import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.activity.PublishInClassActivity;
import com.ralvodor.activity.UserSettingAct;
import com.ralvodor.activity.WarningHelpInformationActivity;
import com.ralvodor.activity.v3.SpecialHistoryListAty;
import com.ralvodor.activity.webview.PDFViewParentActivity;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.MapBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.liveplayer.business.LivePlayerLandscapeActivity;
import com.ralvodor.liveplayer.business.LivePlayerPortraitActivity;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.module.dailystory.storylist.StoryListActivity;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.discovery.activity.SpecialTopicActivity;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.habit.activity.HabitBabySelectActivity;
import com.ralvodor.module.habit.activity.HabitInfoDetailActivity;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.module.post.VideoPostActivity;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.module.story.StoryDetailParentActivity;
import com.ralvodor.router.BaseLinkRouter;
import com.ralvodor.router.link.FallbackHandler;
import com.ralvodor.router.link.LinkHandler;
import com.ralvodor.router.link.SchemeMatcher;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.dao.GroupDao;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

/**
 * Subclass of BaseLinkRouter that supplies its scheme matcher, action handler and fallback through
 * the three create methods below. The string constants name the actions and query keys it works
 * with.
 */
public class AppLinkRouter extends BaseLinkRouter {
    /**
     * Some checks in routeByAction reference these constants and others repeat the same text as
     * literals. Changing a value here therefore changes only the checks that use the constant.
     */
    public static final String HABIT_LIST = "habit_list";// 习惯养成
    public static final String COUPON_CENTER = "couponCenter";
    public static final String MY_COUPONS = "myCoupons";
    public static final String KUAIXIN = "kuaixin";
    public static final String OPEN_URL = "openURL";
    public static final String STORY_AUDIO = "storyAudio";
    public static final String STORY_VIDEO = "storyVideo";

    /**
     * LOCAL and ITEM_NUMBER act both as query parameter names read from params and as extra names
     * written onto the outgoing intent.
     */
    public static final String LOCAL = "local";
    public static final String ITEM_NUMBER = "item_number";
    public static final String MAP = "map";// 地图
    public static final String FOUND = "found";
    public static final String NEARBY = "nearby";
    public static final String PROGRESS = "progress";// 报名进度
    public static final String CLASS = "class";
    public static final String NOTICE = "notice";// 消息通知
    public static final String MENU = "menu";// 菜单
    public static final String COURSE = "course";
    public static final String MEMBER_LIST = "memberlist";

    public static final String BEFORE_DATA = "beforeData";
    public static final String ATTENDANCE = "attendance";

    public static final String TOP = "top";// 班级动态全部的热门置顶

    public static final String CLASS_CONTENT = "classContent";// 班级动态

    public static final String LOSE_BABY = "loseBaby";// 失散宝贝
    public static final String COMMUNITY = "community";// 社区贴子
    public static final String PLATE = "plate";// 社区板块
    public static final String SPECIAL = "special"; // 往期专题
    public static final String DISCOVERY = "discovery";// 社区首页
    public static final String PUBLIC = "public";// 公共通知
    public static final String COMMUNITY_TOPIC = "communityTopic";// 专题
    public static final String COMMUNITY_EXPERT = "communityExpert";// 育儿专家
    public static final String MESSAGE = "message";// 消息中心
    public static final String HABIT_TASK = "habit_task"; // 习惯养成-打卡页

    /**
     * Instance keys for the id and type query values; openLostInformation also reuses typeKey as
     * its extra name.
     */
    public final String idKey = "id";
    public final String typeKey = "type";

    @Override protected SchemeMatcher createSchemeMatcher() {
        return new SchemeMatcher() {

            // Returns the matched prefix itself, not a flag, or null when nothing matches.
            // startsWith is case-sensitive, and the literal prefix is tested before
            // AppConstants.IBEILIAO_SCHEME_PREFIX, so the first match wins.
            @Override public String matchAppScheme(String info) {
                if (info.startsWith("exampleapp://")) {
                    return "exampleapp://";
                }
                if (info.startsWith(AppConstants.IBEILIAO_SCHEME_PREFIX)) {
                    return AppConstants.IBEILIAO_SCHEME_PREFIX;
                }
                return null;
            }

            // Only one web prefix is recognised; a link whose scheme or host differs in letter
            // case returns null.
            @Override public String matchWebScheme(String info) {
                if (info.startsWith("exampleweb://web.example/")) {
                    return "exampleweb://web.example/";
                }
                return null;
            }
        };
    }

    @Override protected LinkHandler createLinkHandler() {
        // Bridges the base router's three link kinds to this class's helpers. handleAction passes
        // on routeByAction's result, which is false only for an unrecognised action; web and PDF
        // links always report handled.
        return new LinkHandler() {
            @Override public boolean handleAction(Context context, String action, Intent upIntent, HashMap<String, String> params, boolean isManualClick, String urlStr) {
                return AppLinkRouter.this.routeByAction(context, action, upIntent, params, isManualClick, urlStr);
            }

            @Override
            public boolean handleWebUrl(Context context, Intent upIntent, String url, boolean isHideBar, String title, boolean isManualClick, String source) {
                AppLinkRouter.this.dispatchWebLink(context, upIntent, url, isHideBar, title, isManualClick);
                return true;
            }

            @Override public boolean handlePdfUrl(Context context, Intent upIntent, String url, String title, boolean isManualClick, String source) {
                AppLinkRouter.this.openPdfViewer(context, upIntent, url, title, isManualClick, source);
                return true;
            }
        };
    }

    @Override protected FallbackHandler createFallbackHandler() {
        // URL and action fallbacks do nothing; only unsupported links give feedback, and only when
        // the user tapped.
        return new FallbackHandler() {
            @Override public void onUrl(Context context, String url) {
            }

            @Override public void onAction(Context context, String action, String urlStr) {
            }

            @Override public void onUnsupported(Context context, String url, boolean isManualClick) {
                AppLinkRouter.this.showUnsupportedLink(context, url, isManualClick);
            }
        };
    }

    /**
     * Stays silent for programmatic routing, so links processed without a tap never show the
     * unsupported toast.
     */
    private void showUnsupportedLink(Context context, String url, boolean isManualClick) {
        if (isManualClick) {
            ToastUtil.show(context, R.string.link_unsupport);
        }
    }

    private void dispatchWebLink(Context context, Intent intent, String url, boolean isHideBar, String title, boolean isManualClick) {
        // Live-share links are also web URLs, so they are tested first; without this check they
        // would open in the generic web view.
        if (tryHandleLiveShare(context, intent, url, isHideBar, title, isManualClick)) {
            return;
        }

        openWebView(context, intent, url, isHideBar, title, isManualClick);
    }

    private boolean tryHandleLiveShare(Context context, Intent intent, String url, boolean isHideBar, String title, boolean isManualClick) {
        // An empty or null url, a missing host or a missing path all fall through to the web view.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // endsWith accepts the host itself as well as any subdomain of it.
        if (host == null || !host.endsWith("app.example")) {
            return false;
        }

        String path = uri.getPath();
        if (path == null) {
            return false;
        }

        // Query values are collected before the path test. getQueryParameter returns the first
        // value when a key repeats; for example, orientation=0&orientation=1 yields 0.
        HashMap<String, String> params = new HashMap<>();
        Set<String> queryParams = uri.getQueryParameterNames();
        if (queryParams != null) {
            for (String key : queryParams) {
                params.put(key, uri.getQueryParameter(key));
            }
        }

        // startsWith lets extra path segments or a trailing slash still match; any other path on
        // this host returns false and opens in the web view.
        if (path.startsWith("/plus/live/share")) {
            openLivePlayer(context, intent, params, isManualClick);
            return true;
        }

        return false;
    }

    /**
     * Fills upIntent in place, so extras the caller already put on it are kept. The url is passed
     * as given with encoded set to false, and WebViewParm is derived from the same url by
     * ClipboardUtil.
     */
    private void openWebView(Context context, Intent intent, String url, boolean isHideBar, String title, boolean isManualClick) {
        intent.setClass(context, WebviewAct.class);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        intent.putExtra("hideBar", isHideBar);
        intent.putExtra("title", title);
        intent.putExtra("WebViewParm", ClipboardUtil.parseWebViewParam(url));
        launchIntentIfEnabled(context, intent, isManualClick);
    }

    /**
     * Public so the PDF viewer can be opened under the same manual-click launch rule as the other
     * screens.
     */
    public void openPdfViewer(Context context, Intent intent, String shareUrl, String title, boolean isManualClick, String source) {
        intent.setClass(context, PDFViewParentActivity.class);
        intent.putExtra("INTENT_SHARE_URL", shareUrl);
        intent.putExtra("encoded", false);
        intent.putExtra("title", title);
        launchIntentIfEnabled(context, intent, isManualClick);
    }

    /**
     * Each branch is an exact, case-sensitive comparison, tested in order. A recognised action
     * returns true even when its helper launches nothing, for instance because a required id is
     * missing. Only an unknown action returns false.
     */
    private boolean routeByAction(Context context, String action, Intent upIntent, HashMap<String, String> params, boolean isManualClick, String urlStr) {
        if (TextUtils.isEmpty(action)) {
            // A null or empty action counts as handled with no effect, so it is never reported as
            // unknown.
            handleEmptyAction(context, upIntent, params, isManualClick);
            return true;
        }

        if ("habit_task".equals(action)) {
            openHabitDetail(context, upIntent, params, isManualClick);
            return true;
        }

        if ("habit_list".equals(action)) {
            openHabitBabySelect(context, upIntent, params, isManualClick);
            return true;
        }

        if ("timeline".equals(action)) { // 班级动态
            openClassChatDetail(context, upIntent, params, isManualClick);
            return true;
        }

        if ("social".equals(action)) {
            openTopicDetailWithSource(context, upIntent, params, isManualClick, urlStr);
            return true;
        }

        if ("timeAlbum".equals(action)) { // 宝宝记忆
            openBabyMemory(context, upIntent, params, isManualClick);
            return true;
        }

        if ("community".equals(action)) {
            openCommunityTopic(context, upIntent, params, isManualClick, urlStr);
            return true;
        }

        if ("plate".equals(action)) {
            openHuatiList(context, upIntent, params, isManualClick);
            return true;
        }

        if ("special".equals(action)) {
            openSpecialHistory(context, upIntent, isManualClick);
            return true;
        }

        if ("discovery".equals(action)) {
            openCommunity(context, upIntent, isManualClick);
            return true;
        }

        if ("map".equals(action)) {
            openKindergartenMap(context, upIntent, params, isManualClick);
            return true;
        }

        if ("dataModi".equals(action)) {
            openUserSetting(context, upIntent, params, isManualClick);
            return true;
        }


        if ("section".equals(action)) {
            openHuatiListByGroup(context, upIntent, params, isManualClick);
            return true;
        }

        if ("feedback".equals(action)) {
            openFeedback(context, upIntent, params, isManualClick);
            return true;
        }

        if ("set".equals(action)) {
            openSettings(context, upIntent, params, isManualClick);
            return true;
        }

        if ("outbox".equals(action)) {
            openOutBox(context, upIntent, params, isManualClick);
            return true;
        }

        if ("notify".equals(action)) {
            openNotifications(context, upIntent, params, isManualClick);
            return true;
        }

        if ("nearby".equals(action)) {
            openNearbyKindergarten(context, upIntent, params, isManualClick);
            return true;
        }

        if ("progress".equals(action)) {
            openApplicationProgress(context, upIntent, params, isManualClick);
            return true;
        }

        if ("memberlist".equals(action)) {
            openAddFromClassList(context, upIntent, params, isManualClick);
            return true;
        }

        if ("attendance".equals(action)) {
            openAttendance(context, upIntent, params, isManualClick);
            return true;
        }

        if ("top".equals(action)) {
            openClassChatAllTop(context, upIntent, params, isManualClick);
            return true;
        }

        if ("loseBaby".equals(action)) {
            openLostInformation(context, upIntent, params, isManualClick);
            return true;
        }

        if ("public".equals(action)) {
            openPublicNews(context, upIntent, params, isManualClick);
            return true;
        }

        if ("communityTopic".equals(action)) {
            openSpecialTopic(context, upIntent, params, isManualClick);
            return true;
        }

        if ("communityExpert".equals(action)) {
            openExpertHome(context, upIntent, params, isManualClick);
            return true;
        }

        if ("message".equals(action)) {
            openMessageList(context, upIntent, params, isManualClick);
            return true;
        }

        if (COUPON_CENTER.equals(action)) {
            openCouponCenter(context, upIntent, params, isManualClick);
            return true;
        }

        if (MY_COUPONS.equals(action)) {
            openMyCoupons(context, upIntent, params, isManualClick);
            return true;
        }

        if ("storydetail".equals(action)) {
            openStoryDetail(context, upIntent, params, isManualClick);
            return true;
        }

        if ("storyList".equals(action)) {
            openStoryList(context, upIntent, params, isManualClick);
            return true;
        }

        if ("kuaixin".equals(action)) {
            openKuaixinGroup(context, upIntent, params, isManualClick);
            return true;
        }

        // Re-enters routing with a nested link, so one app link can wrap another app or web link.
        if (OPEN_URL.equals(action)) {
            openDecodedUrl(context, upIntent, params, isManualClick);
            return true;
        }

        if (STORY_AUDIO.equals(action)) {
            openStoryAudio(context, upIntent, params, isManualClick);
            return true;
        }

        if (STORY_VIDEO.equals(action)) {
            openVideoPost(context, upIntent, params, isManualClick);
            return true;
        }

        // Returning false hands the action back to the caller of handleAction as unrecognised.
        return false;
    }

    /**
     * The query key is lowercase livestreaming but the extra is liveStreaming, with 0 given to
     * ParseUtil.toInt as its fallback. Orientation falls back to 1, so a link without it opens
     * landscape, while any other value, such as 0 or 2, opens portrait.
     */
    private void openLivePlayer(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.putExtra("programmeId", params.get("programmeId"));
        upIntent.putExtra("liveStreaming", ParseUtil.toInt(params.get("livestreaming"), 0));
        if (ParseUtil.toInt(params.get("orientation"), 1) == 1) {
            upIntent.setClass(context, LivePlayerLandscapeActivity.class);
        } else {
            upIntent.setClass(context, LivePlayerPortraitActivity.class);
        }
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * storyID is read with exactly this capitalisation and passed as a long under INTENT_STORYID.
     */
    private void openVideoPost(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, VideoPostActivity.class);
        upIntent.putExtra("INTENT_STORYID", ParseUtil.toLong(params.get("storyID")));
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Uses the generic id key. openStoryAudio opens the same activity from storyID and also passes
     * an album id.
     */
    private void openStoryDetail(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, StoryDetailParentActivity.class);
        upIntent.putExtra("INTENT_STORY", ParseUtil.toLong(params.get("id")));
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * storyType is parsed to an int, while the title is passed as the raw query text, possibly
     * null.
     */
    private void openStoryList(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        int storyType = ParseUtil.toInt(params.get("storyType"));
        String title = params.get("title");
        upIntent.setClass(context, StoryListActivity.class)
                .putExtra("STORY_TYPE", storyType)
                .putExtra("TITLE", title);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Decodes the url parameter as UTF-8 and routes it again; for example, a%2Fb%3Fc becomes
     * a/b?c, and a plus sign becomes a space. upIntent and isManualClick are passed through, so
     * the nested link launches under the same rule. A missing url makes decode throw, and any
     * exception is printed and swallowed, so nothing opens.
     */
    private void openDecodedUrl(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        try {
            route(context, URLDecoder.decode(params.get("url"), "utf-8"), upIntent, isManualClick, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing; routeByAction still returns true for the empty action.
     */
    private void handleEmptyAction(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        // no operation
    }

    private void openCouponCenter(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, CouponCenterActivity.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void openMyCoupons(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, MyCouponActivity.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Clears any earlier media selection first, even when no group is then found. The group comes
     * from the local GroupDao store; if the lookup returns null, nothing is tracked or launched.
     */
    private void openKuaixinGroup(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {

        MediaPickerUtil.clearSelection();

        String webGroupId = params.get("groupId");
        GroupInfo obj = GroupDao.getInstance(context).getGroupInfo(webGroupId);
        if (obj != null) {
            // Numeric group fields are turned into strings, so a kindergarten id of 12 becomes
            // "12". The web group id is set on the bean separately.
            final KuaixinPublishBean upBean = KuaixinPublishBean.build(String.valueOf(obj.kindergartenid), String.valueOf(obj.checkinid),
                    String.valueOf(obj.classid), obj.kindergartenname, obj.classname);
            upBean.groupId = webGroupId;
            // The picker opens in mode 0 with a cap of 50 images and carries the publish bean
            // under the editor's extra name.
            upIntent.setClass(context, MediaSelectActivity.class)
                    .putExtra("select_mode", 0)
                    .putExtra("select_image_max", 50)
                    .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, upBean);
            // The event is recorded before the launch check, so it fires even when isManualClick
            // is false.
            EventTracker.trackEvent(context, R.string.event_chatgoup_article);
            launchIntentIfEnabled(context, upIntent, isManualClick);
        }
    }

    /**
     * Type "0" opens the warning help page and any other non-empty type opens the lost information
     * page; a missing or empty type opens nothing. Both branches send the same type and
     * item_number extras, and each analytics event is sent even when the launch is skipped.
     */
    private void openLostInformation(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String type = params.get(typeKey);
        String item_number = params.get(ITEM_NUMBER);
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("0")) {
                MobclickAgent.onEvent(context, "notice_for_missing_persons");
                upIntent.putExtra(typeKey, type);
                upIntent.putExtra(ITEM_NUMBER, item_number);
                upIntent.setClass(context, WarningHelpInformationActivity.class);
                launchIntentIfEnabled(context, upIntent, isManualClick);
            } else {
                MobclickAgent.onEvent(context, "lost_information");
                upIntent.putExtra(typeKey, type);
                upIntent.putExtra(ITEM_NUMBER, item_number);
                upIntent.setClass(context, LostInformationActivity.class);
                launchIntentIfEnabled(context, upIntent, isManualClick);
            }
        }
    }

    /**
     * Requires a non-empty id. local is copied even when absent, so that extra may be null, and
     * the full link text is passed as the post source.
     */
    private void openCommunityTopic(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick, String urlStr) {
        String id = params.get(idKey);
        String local = params.get(LOCAL);
        if (!TextUtils.isEmpty(id)) {
            upIntent.putExtra("COMMUNITY_POST_SOURCE", urlStr);
            upIntent.putExtra(idKey, id);
            upIntent.putExtra(LOCAL, local);
            upIntent.putExtra("COMMUNITY_IS_NEW", true);// 新社区标识
            upIntent.setClass(context, TopicDetailActivity.class);
            launchIntentIfEnabled(context, upIntent, isManualClick);
        }
    }

    /**
     * Treats the generic id as a plate id. openHuatiListByGroup opens the same activity but passes
     * the id as the group of a CheckinClassBean instead.
     */
    private void openHuatiList(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String beilaoid = params.get(idKey);
        if (!TextUtils.isEmpty(beilaoid)) {
            upIntent.putExtra("plate_id", beilaoid);
            upIntent.setClass(context, HuatiListActivity.class);
            launchIntentIfEnabled(context, upIntent, isManualClick);
        }
    }

    private void openSpecialHistory(Context context, Intent upIntent, boolean isManualClick) {
        upIntent.setClass(context, SpecialHistoryListAty.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Public. prepareMainIntent fills in the intent first, and only then is the Class extra set to
     * Community, so that extra is added after whatever the helper sets.
     */
    public void openCommunity(Context context, Intent upIntent, boolean isManualClick) {
        IntentHelper.prepareMainIntent(context, upIntent);
        upIntent.putExtra("Class", "Community");
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * A missing or unparsable id becomes -1, which getPublicNewsName maps to the default name. The
     * parsed int, not the raw text, is sent as the id extra.
     */
    private void openPublicNews(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        int id = ParseUtil.toInt(params.get(idKey), -1);
        upIntent.setClass(context, PublicNewsActivity.class);
        upIntent.putExtra("id", id);
        upIntent.putExtra("name", getPublicNewsName(context, id));
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Only the listed ids have fixed names, one of them read from a string resource; every other
     * id, including -1, gets the default name.
     */
    private String getPublicNewsName(Context context, int id) {
        switch (id) {
            case 6500000:
                return "小芽通知";
            case 6500002:
                return "全园考勤";
            case 6500003:
                return "班级考勤";
            case 18:
                return "我的考勤";
            case 85020:
                return context.getString(R.string.beiliao_secretary);
            default:
                return "小芽公众号";
        }
    }

    /**
     * A missing or unparsable id falls back to 0, the same rule openSpecialTopic uses.
     */
    private void openExpertHome(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        int expertId = ParseUtil.toInt(params.get("id"), 0);
        upIntent.setClass(context, ExpertPersonalHomeActivity.class);
        upIntent.putExtra("expertid", expertId);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Maps the text type to a code, class to "1" and community to "2". Any other or missing type
     * adds no type extra, so a type extra already on upIntent stays unchanged.
     */
    private void openMessageList(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String type = params.get("type");
        if ("class".equals(type)) {
            upIntent.putExtra("type", "1");
        } else if ("community".equals(type)) {
            upIntent.putExtra("type", "2");
        }
        upIntent.setClass(context, MessageListActivity.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void openSpecialTopic(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        int topicId = ParseUtil.toInt(params.get("id"), 0);
        upIntent.setClass(context, SpecialTopicActivity.class);
        upIntent.putExtra("topicid", topicId);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Only checkinid keeps its query name as the extra name; taskid and templateid are renamed to
     * HABIT_ extras. A missing value is put as a null extra.
     */
    private void openHabitDetail(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        final String checkinId = params.get("checkinid");
        final String taskId = params.get("taskid");
        final String templateId = params.get("templateid");
        upIntent.setClass(context, HabitInfoDetailActivity.class);
        upIntent.putExtra("checkinid", checkinId);
        upIntent.putExtra("HABIT_TASKID", taskId);
        upIntent.putExtra("HABIT_TEMPLATEID", templateId);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * No query values are read; isAppLink is set to true on every launch from this route.
     */
    private void openHabitBabySelect(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, HabitBabySelectActivity.class);
        upIntent.putExtra("isAppLink", true);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Unlike the social branch, this does not check the id, so a link without one still launches
     * with a null timelineid.
     */
    private void openClassChatDetail(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String id = params.get(idKey);
        CheckinClassBean bean = new CheckinClassBean();
        bean.timelineid = id;
        upIntent.putExtra("classInfo", bean);
        upIntent.setClass(context, ClassChatDetailActivity.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Requires an id and passes it twice, as timelineid in the classInfo bean and as post_id,
     * together with the full link as the post source.
     */
    private void openTopicDetailWithSource(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick, String urlStr) {
        String id = params.get(idKey);
        if (!TextUtils.isEmpty(id)) {
            CheckinClassBean bean = new CheckinClassBean();
            bean.timelineid = id;
            upIntent.putExtra("COMMUNITY_POST_SOURCE", urlStr);
            upIntent.putExtra("classInfo", bean);
            upIntent.putExtra("post_id", id);
            upIntent.setClass(context, TopicDetailActivity.class);
            launchIntentIfEnabled(context, upIntent, isManualClick);
        }
    }

    /**
     * lat and lng must parse as doubles, and name must be present. A missing value or bad number
     * throws, the exception is caught and logged, and nothing opens. name is URL-decoded, so A%20B
     * becomes "A B", and the MapBean's fourth field is left empty.
     */
    private void openKindergartenMap(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        try {
            double lat = Double.valueOf(params.get("lat"));
            double lng = Double.valueOf(params.get("lng"));
            String title = URLDecoder.decode(params.get("name"), "utf-8");
            upIntent.setClass(context, KindergartenMapAty.class);
            upIntent.putExtra("MapBean", new MapBean(lat, lng, title, ""));
            launchIntentIfEnabled(context, upIntent, isManualClick);
        } catch (Exception e) {
            LogUtil.error("进入地图界面出错", e);
        }
    }

    private void openBabyMemory(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, BabyMemoryAty.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Builds a new intent instead of reusing upIntent, so extras the caller set are not carried
     * over. The id is stored as checkinid, and the publish type is TYPE_DONGTAI.
     */
    private void openPublishDongtai(Context context, HashMap<String, String> params, boolean isManualClick) {
        String id = params.get("id");
        if (!TextUtils.isEmpty(id)) {
            Intent intent = new Intent(context, PublishInClassActivity.class);
            CheckinClassBean bean = new CheckinClassBean();
            bean.checkinid = id;
            intent.putExtra("checkin", bean);
            intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
            launchIntentIfEnabled(context, intent, isManualClick);
        }
    }

    /**
     * Central launch gate: nothing starts unless isManualClick is true. setFlags replaces any
     * flags already on the intent with FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs
     * in order to start an activity.
     */
    private void launchIntentIfEnabled(Context context, Intent upIntent, boolean isManualClick) {
        if (isManualClick) {
            upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentUtil.startActivity(context, upIntent);
        }
    }

    private void openUserSetting(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, UserSettingAct.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Requires a non-empty id, which becomes groupid on the classInfo bean.
     */
    private void openHuatiListByGroup(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String groupID = params.get(idKey);
        if (!TextUtils.isEmpty(groupID)) {
            upIntent.setClass(context, HuatiListActivity.class);
            CheckinClassBean bean = new CheckinClassBean();
            bean.groupid = groupID;
            upIntent.putExtra("classInfo", bean);
            launchIntentIfEnabled(context, upIntent, isManualClick);
        }
    }

    private void openFeedback(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, FeedbackAty.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void openSettings(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, SettingAty.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void openOutBox(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, OutBoxActivity.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    /**
     * Opens the same screen as the public action, with a fixed id and a title from resources
     * instead of one from getPublicNewsName, so query values are ignored.
     */
    private void openNotifications(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, PublicNewsActivity.class);
        upIntent.putExtra("id", 6500000);
        upIntent.putExtra("name", context.getString(R.string.gexinnotification_title));
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void openNearbyKindergarten(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, NearbyKindergartenAty.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void handleFoundLink(Context context, HashMap<String, String> params) {
        // no operation
    }

    private void openApplicationProgress(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, ApplicationProgressAty.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void handleNoticeLink(Context context, HashMap<String, String> params) {
        // no operation
    }

    /**
     * The style 2, 3 and 4 variants share this shape: a new intent with the id as checkinid and a
     * style number. Only the style value differs.
     */
    private void openClassChatListStyle2(Context context, HashMap<String, String> params, boolean isManualClick) {
        String groupID = params.get(idKey);
        if (!TextUtils.isEmpty(groupID)) {
            Intent intent = new Intent(context, ClassChatListActivity.class);
            CheckinClassBean bean = new CheckinClassBean();
            bean.checkinid = groupID;
            intent.putExtra("classInfo", bean);
            intent.putExtra("style", 2);
            launchIntentIfEnabled(context, intent, isManualClick);
        }
    }

    private void openClassChatListStyle3(Context context, HashMap<String, String> params, boolean isManualClick) {
        String groupID = params.get(idKey);
        if (!TextUtils.isEmpty(groupID)) {
            Intent intent = new Intent(context, ClassChatListActivity.class);
            CheckinClassBean bean = new CheckinClassBean();
            bean.checkinid = groupID;
            intent.putExtra("classInfo", bean);
            intent.putExtra("style", 3);
            launchIntentIfEnabled(context, intent, isManualClick);
        }
    }

    private void openClassChatListStyle4(Context context, HashMap<String, String> params, boolean isManualClick) {
        String groupID = params.get(idKey);
        if (!TextUtils.isEmpty(groupID)) {
            Intent intent = new Intent(context, ClassChatListActivity.class);
            CheckinClassBean bean = new CheckinClassBean();
            bean.checkinid = groupID;
            intent.putExtra("classInfo", bean);
            intent.putExtra("style", 4);
            launchIntentIfEnabled(context, intent, isManualClick);
        }
    }

    /**
     * The id is sent twice, inside a CheckinClassBean under classCheckin and as a plain checkinid
     * extra; nothing opens without it.
     */
    private void openAddFromClassList(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String id = params.get(idKey);
        if (!TextUtils.isEmpty(id)) {
            upIntent.setClass(context, AddFromClassListAty.class);
            CheckinClassBean bean = new CheckinClassBean();
            bean.checkinid = id;
            upIntent.putExtra("classCheckin", bean);
            upIntent.putExtra("checkinid", id);
            launchIntentIfEnabled(context, upIntent, isManualClick);
        }
    }

    private void handleMenuLink(Context context, HashMap<String, String> params) {
        // no operation
    }

    /**
     * Builds a web URL from the DakaUrl manifest meta-data, the class id and the stored openid,
     * giving the form base?classid=7&targetid=abc. String.format writes a missing id as null, and
     * the openid falls back to an empty string. The page opens with the bar shown and an empty
     * title.
     */
    private void openAttendance(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String id = params.get(idKey);
        String url = String.format("%s?classid=%s&targetid=%s", ConfigUtil.getMetaData(context, "DakaUrl"), id, SharedPrefs.getString("openid", ""));
        openWebView(context, upIntent, url, false, "", isManualClick);
    }

    private void openClassChatAllTop(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        upIntent.setClass(context, ClassChatAllTopListAty.class);
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

    private void handleCourseLink(Context context, HashMap<String, String> params) {
        // no operation
    }

    /**
     * Both ids are parsed to long, using the same capitalised storyID key as openVideoPost, and
     * albumID is passed under INTENT_ALBUM.
     */
    private void openStoryAudio(Context context, Intent upIntent, HashMap<String, String> params, boolean isManualClick) {
        String storyId = params.get("storyID");
        String albumId = params.get("albumID");

        upIntent.setClass(context, StoryDetailParentActivity.class);
        upIntent.putExtra("INTENT_STORY", ParseUtil.toLong(storyId));
        upIntent.putExtra("INTENT_ALBUM", ParseUtil.toLong(albumId));
        launchIntentIfEnabled(context, upIntent, isManualClick);
    }

}
