/*
 * Builds a bottom share dialog and sends the chosen channel to the Umeng social SDK (WeChat,
 * Moments, QQ, Qzone, Weibo), the clipboard, or in-app screens that forward to a class or to
 * contacts. The public share overloads lead into prepareShare or prepareShareWithParams. These
 * turn shareMode, baseUrl, id and link into a final URL through buildShareUrlSuffix and the
 * configured server roots, pack every value into a ShareParams, and pass it to showShareDialog.
 * showShareDialog fills in a default title and content, uses shareMode, showExtraChannels and the
 * params' platform list to decide which entries are visible, and wires click handlers to the
 * shareTo* methods. Each shareTo* method builds a ShareAction, attaches media through
 * applyShareMedia and fires it, with createShareListener reporting the outcome. configPlatforms
 * registers the app keys from manifest meta-data with PlatformConfig, and a static checkinClass
 * field is shared by every call.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvodor.R;
import com.ralvodor.adapter.ShareFormAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ShareForm;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.common.AppConstants;
import com.ralvodor.module.share.ShareToClassActivity;
import com.ralvodor.module.share.contacts.ContactsActivity;
import com.ralvodor.module.share.contacts.ContactsClassActivity;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.tracker.common.TrackerConfig;
import com.ralvodor.tracker.stat.StatisticsUtils;
import base.app.util.SharedPrefs;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享工具类
 *
 */
public class ShareUtil {

    /**
     * Sentinel image value rather than a URL: when it is the image of a link share,
     * applyShareMedia uses the bundled timeline_link_icon drawable instead of loading a file or
     * URL.
     */
    public static final String SHARE_ICON_LINK = "IMG_ICON_LINK";

    /**
     * 分享渠道：微信好友
     */
    public static final String SHARE_WECHAT = "WeChat";

    /**
     * 分享渠道：微信朋友圈
     */
    public static final String SHARE_WECHAT_TIMELINE = "WeChatTimeline";

    /**
     * 分享渠道：QQ
     */
    public static final String SHARE_QQ = "QQ";

    /**
     * 分享渠道：QQ空间
     */
    public static final String SHARE_QZONE = "QZone";

    /**
     * 分享渠道：微博
     */
    public static final String SHARE_WEIBO = "Weibo";

    /**
     * 分享渠道：复制链接
     */
    public static final String SHARE_COPY_LINK = "CopyLink";

    /**
     * 分享渠道：转发给其他人
     */
    public static final String SHARE_OTHER = "Other";

    /**
     * 分享渠道：转发到班级
     */
    public static final String SHARE_CLASS = "Class";

    private static String TAG = "ShareUtil";
    /**
     * Written by every overload that takes a CheckinClassBean, just before it delegates. Because
     * the field is static, the value stays set after the call until another such overload replaces
     * it, and passing null clears it.
     */
    private static CheckinClassBean checkinClass;

    /**
     * Holds only static members, so it cannot be instantiated.
     */
    private ShareUtil() {
    }

    /**
     * 配置分享参数
     *
     * @param ctx
     */
    public static void configPlatforms(Context ctx) {
        // Each credential is read through ConfigUtil.getMetaData using the key shown; WeChat takes
        // an id and a secret.
        PlatformConfig.setWeixin(ConfigUtil.getMetaData(ctx, "WX_APP_ID"),
                ConfigUtil.getMetaData(ctx, "WX_APP_SECRET"));
        // Weibo is the only platform registered with three meta-data values.
        PlatformConfig.setSinaWeibo(ConfigUtil.getMetaData(ctx, "SINA_APP_KEY"),
                ConfigUtil.getMetaData(ctx, "SINA_APP_SECRET"),
                ConfigUtil.getMetaData(ctx, "SINA_APP_URL"));
        // The QQ id and key are set through setQQZone, which covers both the QQ and Qzone channels
        // used below.
        PlatformConfig.setQQZone(ConfigUtil.getMetaData(ctx, "QQ_APP_ID"),
                ConfigUtil.getMetaData(ctx, "QQ_APP_KEY"));
    }

    /**
     * 分享，弹出对话框
     *
     * @param act
     * @param content           内容
     * @param imageUrl          图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             标题
     * @param args              附加数据
     */
    public static void share(Activity act, String content, String imageUrl, String link,
            String baseUrl, int shareMode, int id, boolean showExtraChannels,
            String title, String... args) {
        // shareType defaults to 0 and imageOnly to false here; both pass unchanged into the
        // ShareParams built by prepareShare.
        prepareShare(act, 0, content, imageUrl, link, baseUrl, shareMode, id, showExtraChannels,
                title, false, args);
    }

    /**
     * 分享，弹出对话框
     *
     * @param act
     * @param shareType         分享类型
     * @param content           内容
     * @param imageUrl          图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             标题
     * @param args              附加数据
     */
    public static void share(Activity act, int shareType, String content, String imageUrl,
            String link, String baseUrl, int shareMode, int id,
            boolean showExtraChannels, String title, String... args) {
        // Follows the same path as the overload above but keeps the caller's shareType. shareType
        // is sent with every statistics event, and when it equals 1 it can also change statName.
        prepareShare(act, shareType, content, imageUrl, link, baseUrl, shareMode, id,
                showExtraChannels, title, false, args);
    }

    /**
     * 分享，弹出对话框，使用传入的分享参数
     *
     * @param act
     * @param shareType         分享类型
     * @param content           内容
     * @param imageUrl          图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             标题
     * @param params            分享参数，为null时新建
     * @param args              附加数据
     */
    public static void share(Activity act, int shareType, String content, String imageUrl,
            String link, String baseUrl, int shareMode, int id,
            boolean showExtraChannels, String title, ShareParams params, String... args) {
        // The only overload that accepts a pre-filled ShareParams. The values passed here
        // overwrite the matching fields, while platforms, showCancel, remark and position keep
        // whatever the caller set.
        prepareShareWithParams(act, shareType, content, imageUrl, link, baseUrl, shareMode, id,
                showExtraChannels, title, false, params, args);
    }

    /**
     * 分享，弹出对话框
     *
     * @param act
     * @param content           内容
     * @param imageUrl          图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             标题
     * @param checkinClassBean  当前班级
     * @param args              附加数据
     */
    public static void share(Activity act, String content, String imageUrl, String link,
            String baseUrl, int shareMode, int id, boolean showExtraChannels,
            String title, CheckinClassBean checkinClassBean, String... args) {
        // Stores the class in the shared static field, then delegates with shareType 0 and
        // imageOnly false.
        checkinClass = checkinClassBean;
        share(act, content, imageUrl, link, baseUrl, shareMode, id, showExtraChannels, title,
                args);
    }

    /**
     * 分享，弹出对话框
     *
     * @param act
     * @param shareType         分享类型
     * @param content           内容
     * @param imageUrl          图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             标题
     * @param checkinClassBean  当前班级
     * @param args              附加数据
     */
    public static void share(Activity act, int shareType, String content, String imageUrl,
            String link, String baseUrl, int shareMode, int id, boolean showExtraChannels,
            String title, CheckinClassBean checkinClassBean, String... args) {
        // Same as the overload above, but keeps the caller's shareType.
        checkinClass = checkinClassBean;
        share(act, shareType, content, imageUrl, link, baseUrl, shareMode, id, showExtraChannels,
                title, args);
    }

    /**
     * 分享，弹出对话框
     *
     * @param act
     * @param content           内容
     * @param imageUrl          图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             标题
     * @param checkinClassBean  当前班级
     * @param imageOnly         是否只分享图片文件
     * @param args              附加数据
     */
    public static void share(Activity act, String content, String imageUrl, String link,
            String baseUrl, int shareMode, int id, boolean showExtraChannels,
            String title, CheckinClassBean checkinClassBean, boolean imageOnly,
            String... args) {
        // Goes through shareInternal so that imageOnly takes effect; the overloads without that
        // flag always pass false.
        checkinClass = checkinClassBean;
        shareInternal(act, 0, content, imageUrl, link, baseUrl, shareMode, id,
                showExtraChannels, title, imageOnly, args);
    }

    /**
     * 分享，弹出对话框
     *
     * @param act
     * @param shareType         分享类型
     * @param content           内容
     * @param imageUrl          图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             标题
     * @param checkinClassBean  当前班级
     * @param imageOnly         是否只分享图片文件
     * @param args              附加数据
     */
    public static void share(Activity act, int shareType, String content, String imageUrl,
            String link, String baseUrl, int shareMode, int id, boolean showExtraChannels,
            String title, CheckinClassBean checkinClassBean, boolean imageOnly,
            String... args) {
        // Stores the class, then forwards both shareType and imageOnly through shareInternal.
        checkinClass = checkinClassBean;
        shareInternal(act, shareType, content, imageUrl, link, baseUrl, shareMode, id,
                showExtraChannels, title, imageOnly, args);
    }

    /**
     * 分享
     *
     * @param act
     * @param shareType         分享类型
     * @param content           分享摘要，可以传null和“”
     * @param imageUrl          分享图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             分享的标题
     * @param imageOnly         是否只分享图片文件
     * @param args              附加数据
     */
    public static void shareInternal(Activity act, int shareType, String content, String imageUrl,
            String link, String baseUrl, int shareMode, int id,
            boolean showExtraChannels, String title, boolean imageOnly, String... args) {
        // Public wrapper around prepareShare, for callers that need to set shareType and imageOnly
        // together.
        prepareShare(act, shareType, content, imageUrl, link, baseUrl, shareMode, id,
                showExtraChannels, title, imageOnly, args);
    }

    /**
     * Passes shareMode 8 with an empty base, link and content. buildShareUrlSuffix then returns
     * the empty base, so the link becomes just getTimelineBaseUrl. Mode 8 also makes WeChat,
     * Moments and QQ send only the image, and hides Weibo, copy-link and the forwarding entries.
     */
    public static void shareWithoutImage(Activity act, String imageUrl, boolean imageOnly) {
        prepareShare(act, 0, "", imageUrl, "", "", 8, 0, false,
                "", imageOnly, "");
    }

    /**
     * 处理分享数据
     *
     * @param act
     * @param shareType         分享类型
     * @param content           分享摘要，可以传null和“”
     * @param imageUrl          分享图片
     * @param link              链接
     * @param baseUrl           分享链接路径
     * @param shareMode         分享模式
     * @param id                追加到链接路径中的id，-1 表示不追加
     * @param showExtraChannels 是否显示微博、复制链接及转发入口
     * @param title             分享的标题
     * @param imageOnly         是否只分享图片文件
     * @param args              附加数据
     */
    private static void prepareShare(Activity act, int shareType, String content, String imageUrl,
            String link, String baseUrl, int shareMode, int id, boolean showExtraChannels,
            String title, boolean imageOnly, String... args) {
        // 分享链接路径
        String timelineUrl;
        // Modes 1 and 8 get an empty image argument; for those modes buildShareUrlSuffix returns
        // base unchanged either way.
        if (shareMode != 1 && shareMode != 8) {
            timelineUrl = buildShareUrlSuffix(baseUrl, imageUrl, link, id, shareMode);
        } else {
            timelineUrl = buildShareUrlSuffix(baseUrl, "", link, id, shareMode);
        }

        String shareLink = "";
        // The link depends on the mode. Mode 6 uses the raw link. Mode 7 uses args[1], but only
        // when args has at least three entries and either extra channels are on or args[2] is
        // COMMUNITY_REPLY; otherwise it stays empty. Mode 5 prefixes the suffix with getServerUrl,
        // and every other mode prefixes it with getTimelineBaseUrl. For example, mode 4 with base
        // "/p" gives the timeline root followed by "/p/r".
        if (shareMode == 6) {
            shareLink = link;
        } else if (shareMode == 7) {
            if (args != null && args.length > 2) {
                String type = args[2];
                if (showExtraChannels || "COMMUNITY_REPLY".equals(type)) {
                    shareLink = args[1];
                }
            }
        } else if (shareMode == 5) {
            shareLink = getServerUrl(act) + timelineUrl;
        } else {
            shareLink = getTimelineBaseUrl(act) + timelineUrl;
        }
        // The computed URL goes into link and the caller's raw link moves to extraText. args is
        // stored as given, so it may be null.
        ShareParams params = new ShareParams().setShareType(shareType)
                .setTitle(title)
                .setContent(content)
                .setLink(shareLink)
                .setImageUrl(imageUrl)
                .setExtraText(link)
                .setShareMode(shareMode)
                .setShowExtraChannels(showExtraChannels)
                .setImageOnly(imageOnly)
                .setExtraArgs(args);
        // 显示分享dialog
        showShareDialog(act, params);
    }

    /**
     * 处理分享数据，填入传入的分享参数
     */
    private static void prepareShareWithParams(Activity act, int shareType, String content,
            String imageUrl, String link, String baseUrl, int shareMode, int id,
            boolean showExtraChannels, String title, boolean imageOnly, ShareParams params,
            String... args) {
        // 分享链接路径
        String timelineUrl;
        // Same link derivation as prepareShare; the two methods must be kept in step when a mode
        // is added.
        if (shareMode != 1 && shareMode != 8) {
            timelineUrl = buildShareUrlSuffix(baseUrl, imageUrl, link, id, shareMode);
        } else {
            timelineUrl = buildShareUrlSuffix(baseUrl, "", link, id, shareMode);
        }

        String shareLink = "";
        if (shareMode == 6) {
            shareLink = link;
        } else if (shareMode == 7) {
            if (args != null && args.length > 2) {
                String type = args[2];
                if (showExtraChannels || "COMMUNITY_REPLY".equals(type)) {
                    shareLink = args[1];
                }
            }
        } else if (shareMode == 5) {
            shareLink = getServerUrl(act) + timelineUrl;
        } else {
            shareLink = getTimelineBaseUrl(act) + timelineUrl;
        }
        // A null params is replaced with a fresh instance, which has all eight platforms enabled
        // and showCancel false.
        if (params == null) {
            params = new ShareParams();
        }
        // Every value below overwrites the caller's params before the dialog reads it, so only the
        // fields not set here keep the caller's choices.
        params.setShareType(shareType);
        // 显示分享dialog
        showShareDialog(act, params.setTitle(title)
                .setContent(content)
                .setLink(shareLink)
                .setImageUrl(imageUrl)
                .setExtraText(link)
                .setShareMode(shareMode)
                .setShowExtraChannels(showExtraChannels)
                .setImageOnly(imageOnly)
                .setExtraArgs(args));
    }

    /**
     * 获取分享欢迎词
     *
     * @param ctx
     * @return
     */
    private static String getShareTitle(Context ctx, String title) {
        // A null or empty title falls back to the share_title string formatted with the stored
        // userName preference, or with the app name when that preference is missing.
        if (TextUtils.isEmpty(title)) {
            return ctx.getString(R.string.share_title,
                    SharedPrefs.getString("userName", ctx.getString(R.string.app_name)));
        }
        return title;
    }

    /**
     * 获取分享内容描述
     *
     * @param ctx
     * @return
     */
    private static String getShareContent(Context ctx, String content, int shareMode) {
        // Mode 6 keeps a null or empty content as it is; every other mode replaces it with the
        // share_content default.
        if (TextUtils.isEmpty(content) && shareMode != 6) {
            return ctx.getString(R.string.share_content);
        }
        return content;
    }

    /**
     * 获取分享图片链接
     *
     * @param ctx
     * @param shareImg 图片链接。如果为空，取以下逻辑： <br>
     *                 1）取皮肤中的分享图片链接 <br>
     *                 2）show为false时取默认图片链接 <br>
     * @param show
     * @return
     */
    private static String getShareImage(Context ctx, String shareImg, boolean show) {
        // Only fills in a missing image. The kindergarten skin's shareLinkLogo wins when present.
        // Otherwise, when show is false a fixed default URL is used, and when show is true the
        // result stays empty so the caller can fall back to a bundled drawable.
        if (TextUtils.isEmpty(shareImg)) {
            KindergartenStyleBean style = SkinManager.getKindergartenStyle(ctx);
            if (style != null && ParseUtil.isNotEmpty(style.shareLinkLogo)) {
                shareImg = style.shareLinkLogo;
            } else if (!show) {
                shareImg = "http://img.example/pics/a09e8b2b507b0c41f96f785540e98865.jpg";
            }
        }
        return shareImg;
    }

    /**
     * 构建分享链接路径，确定分享内容在哪个目录下
     *
     * @return
     */
    private static String buildShareUrlSuffix(String base, String imageUrl, String link,
            int id, int shareMode) {

        // Returns a path built on base. Modes 0 and 6 give an empty string, 1 and 8 return base
        // unchanged, 4 appends /r and 5 appends /k. Any other mode appends /id unless id is -1,
        // then /v unless link equals the empty string. Example: mode 2, base "/t", id 42, link "x"
        // gives "/t/42/v"; with id -1 and link "" it gives "/t". A null link still appends /v.
        switch (shareMode) {
            case 0:
                base = "";
                break;
            case 1:
            case 8:
                break;
            case 4:
                base = base + "/r";
                break;
            case 5:
                base = base + "/k";
                break;
            case 6:
                base = "";
                break;
            default:
                base = base + (id == -1 ? "" : "/" + id) + ("".equals(link) ? "" : "/v");
                break;
        }

        return base;
    }

    /**
     * 获取timeline的基础链接
     *
     * @param ctx
     * @return
     */
    public static String getTimelineBaseUrl(Context ctx) {
        // Joins the SERVER_API3 meta-data root with the share_timeline_class string; callers
        // append the suffix from buildShareUrlSuffix after it.
        return ConfigUtil.getMetaData(ctx, "SERVER_API3")
                + ctx.getString(R.string.share_timeline_class);
    }

    /**
     * 获取服务器的基础链接
     *
     * @param ctx
     * @return
     */
    public static String getServerUrl(Context ctx) {
        // Root used only for mode 5 links.
        return ConfigUtil.getMetaData(ctx, "SERVER_API_M_IBEILIAO");
    }

    /**
     * 显示分享窗口
     *
     * @param act
     * @param params
     */
    private static void showShareDialog(final Activity act, final ShareParams params) {
        //分享类型
        final int shareType = params.shareType;
        //标题
        final String title = getShareTitle(act, params.title);
        //摘要
        final String content = getShareContent(act, params.content, params.shareMode);
        //分享链接
        final String link = params.link;
        //图片
        final String imageUrl = params.imageUrl;
        //补充信息
        final String extraText = params.extraText;
        //分享模式
        final int shareMode = params.shareMode;
        //是否显示其他渠道
        final boolean showExtraChannels = params.showExtraChannels;
        //是否只分享图片文件
        final boolean imageOnly = params.imageOnly;
        //是否强制显示取消按钮
        final boolean showCancel = params.showCancel;
        //其他信息
        final String[] data = params.extraArgs;

        // The inflated layout can be either grid-based or built from fixed buttons; the branches
        // below tell them apart by which view ids are present.
        final Dialog dialog = new Dialog(act, R.style.transparentFrameWindowStyle);//对话框
        // 根据布局的id绑定布局
        View dialogview = LayoutInflater.from(act).inflate(R.layout.bottom_shareutil, null);

        // 微博和复制链接展示开关
        final boolean showPlus = shareMode != 1 && shareMode != 5 && shareMode != 8
                && showExtraChannels;

        // 统计用的名称
        final String statName;
        // Statistics name: for shareType 1 in mode 1 or 8 with at least one extra arg, the first
        // arg is reported; otherwise the computed link is. Example: shareType 1, mode 8, data
        // {"123"} reports "123".
        if (shareType == 1 && (shareMode == 1 || shareMode == 8) && data != null
                && data.length > 0) {
            statName = data[0];
        } else {
            statName = link;
        }

        // A grid in the layout selects the configurable path. Entries are added in the fixed order
        // WeChat, Moments, QQ, Qzone, each only if params.hasPlatform allows it. The first
        // ShareForm argument is the id the click switch reads back.
        GridView shareFormGridView = (GridView) dialogview.findViewById(R.id.grid_share);
        if (null != shareFormGridView) {
            ArrayList<ShareForm> forms = new ArrayList<ShareForm>();
            if (params.hasPlatform(SHARE_WECHAT)) {
                ShareForm form_wx = new ShareForm(1, "微信", R.drawable.share_wx);
                forms.add(form_wx);
            }
            if (params.hasPlatform(SHARE_WECHAT_TIMELINE)) {
                ShareForm form_wx_friends = new ShareForm(2, "朋友圈", R.drawable.share_wx_circle);
                forms.add(form_wx_friends);
            }
            if (params.hasPlatform(SHARE_QQ)) {
                ShareForm form_qq = new ShareForm(7, "QQ", R.drawable.share_qq);
                forms.add(form_qq);
            }
            if (params.hasPlatform(SHARE_QZONE)) {
                ShareForm form_qzone = new ShareForm(3, "QQ空间", R.drawable.share_qq_qzone);
                forms.add(form_qzone);
            }
            // showPlus is false for modes 1, 5 and 8 or when showExtraChannels is off. In that
            // case Weibo and copy-link are left out whatever the platform list says.
            if (showPlus) {
                if (params.hasPlatform(SHARE_WEIBO)) {
                    ShareForm form_weibo = new ShareForm(5, "新浪微博", R.drawable.share_sina_weibo);
                    forms.add(form_weibo);
                }
                if (params.hasPlatform(SHARE_COPY_LINK)) {
                    ShareForm form_copylink = new ShareForm(6, "复制链接", R.drawable.share_copy);
                    forms.add(form_copylink);
                }
            }
            // The click handler unboxes the clicked view's tag stored under
            // R.layout.dialog_shareform_item. A view without that tag would throw on unboxing, so
            // the adapter must set it for every item.
            shareFormGridView.setAdapter(new ShareFormAdapter(act, forms));
            // For modes 2, 4 and 8, WeChat, Moments and QQ pass a null link. applyShareMedia then
            // sends the image alone, with no title or text. Qzone and Weibo always send the link
            // card.
            final boolean useTimelineUrl = shareMode == 2 || shareMode == 4 || shareMode == 8;
            shareFormGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int arg2, long arg3) {
                    switch ((Integer) v.getTag(R.layout.dialog_shareform_item)) {
                        case 1: {
                            // imageOnly skips the SDK and sends the local file at imageUrl
                            // straight to a WeChat image-share component with ACTION_SEND, so
                            // imageUrl must be a file path here. Any throwable, including the
                            // component not being present, goes to a fresh listener's onError,
                            // which shows the share_error toast.
                            if (imageOnly) {
                                try {
                                    Intent intent = new Intent();
                                    ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                    intent.setComponent(componentName);
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUrl)));
                                    act.startActivity(intent);
                                } catch (Throwable e) {
                                    createShareListener(act).onError(SHARE_MEDIA.WEIXIN, e);
                                }
                            } else if (useTimelineUrl) {
                                // The null link makes applyShareMedia take its image-only path.
                                shareToWeixin(act, null, null, imageUrl, null);
                            } else {
                                shareToWeixin(act, link, title, imageUrl, content);
                            }
                            // The statistics codes differ from the form ids. WeChat reports 1,
                            // Moments 2, QQ (form 7) 3, Qzone (form 3) 4, Weibo 5, and copy-link
                            // 6; the forwarding buttons report 7 and 8.
                            StatisticsUtils.onShare(statName, 1, shareType);
                        }
                        break;
                        case 2: {
                            if (useTimelineUrl) {
                                shareToWeixinCircle(act, null, null, imageUrl, null);
                            } else {
                                shareToWeixinCircle(act, link, title, imageUrl, content);
                            }
                            StatisticsUtils.onShare(statName, 2, shareType);
                        }
                        break;
                        case 3: {
                            // Qzone ignores useTimelineUrl and always shares the full link card.
                            shareToQzone(act, link, title, imageUrl, content);
                            StatisticsUtils.onShare(statName, 4, shareType);
                        }
                        break;
                        case 5: {
                            shareToWeibo(act, link, title, imageUrl, content);
                            StatisticsUtils.onShare(statName, 5, shareType);
                        }
                        break;
                        case 6: {
                            // Copies the computed link exactly as it is, without the saasName
                            // parameter that applyShareMedia and shareToClassOrFriends add.
                            ClipboardUtil.copy(link, act);
                            ToastUtil.show(act, act.getString(R.string.chatdetail_copyed));
                            StatisticsUtils.onShare(statName, 6, shareType);
                        }
                        break;
                        case 7: {
                            if (useTimelineUrl) {
                                shareToQq(act, null, null, imageUrl, null);
                            } else {
                                shareToQq(act, link, title, imageUrl, content);
                            }
                            StatisticsUtils.onShare(statName, 3, shareType);
                        }
                        break;
                        default:
                            break;
                    }
                    // Runs after every tap, including ids that match no case.
                    dialog.dismiss();
                }
            });

            // Handles the text buttons below the grid: forwarding to contacts (target 0) or to a
            // class (target 1). shareToClassOrFriends closes the dialog itself, and cancel only
            // dismisses.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.text_share_friends: {
                            shareToClassOrFriends(act, title, content, shareMode, link, dialog,
                                    imageUrl, data, 0, showExtraChannels);
                            StatisticsUtils.onShare(statName, 7, shareType);
                        }
                        break;
                        case R.id.text_share_class: {
                            shareToClassOrFriends(act, title, content, shareMode, link, dialog,
                                    imageUrl, data, 1, showExtraChannels);
                            StatisticsUtils.onShare(statName, 8, shareType);
                        }
                        break;
                        case R.id.text_share_cancel: {
                            dialog.dismiss();
                        }
                        break;
                        default:
                            break;
                    }
                }
            };

            // These three views are used without a null check, so the grid layout must contain all
            // of them.
            View friends = dialogview.findViewById(R.id.text_share_friends);
            View classes = dialogview.findViewById(R.id.text_share_class);
            View cancel = dialogview.findViewById(R.id.text_share_cancel);
            friends.setOnClickListener(clickListener);
            classes.setOnClickListener(clickListener);
            cancel.setOnClickListener(clickListener);

            // With showPlus, the forwarding entries follow the platform list and cancel is hidden.
            // Without it, forwarding is hidden and cancel is shown.
            if (showPlus) {
                friends.setVisibility(params.hasPlatform(SHARE_OTHER) ? View.VISIBLE : View.GONE);
                classes.setVisibility(params.hasPlatform(SHARE_CLASS) ? View.VISIBLE : View.GONE);
                cancel.setVisibility(View.GONE);
            } else {
                friends.setVisibility(View.GONE);
                classes.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
            }

            // 强制显示取消按钮
            if (showCancel) {
                // Runs after the visibility rules above, so showCancel brings cancel back even
                // when showPlus hid it.
                cancel.setVisibility(View.VISIBLE);
            }
        } else {
            // Fixed-button layout. Handlers are attached only when all six views exist. These
            // buttons always share the full link card, ignore shareMode, imageOnly and the
            // platform list, and send no statistics event.
            View share_to_wx = dialogview.findViewById(R.id.share_to_wx);
            View share_to_wx_circle = dialogview.findViewById(R.id.share_to_wx_circle);
            View share_to_qq = dialogview.findViewById(R.id.share_to_qq);
            View share_to_qzone = dialogview.findViewById(R.id.share_to_qzone);
            View share_to_others = dialogview.findViewById(R.id.share_to_others);
            View share_to_classes = dialogview.findViewById(R.id.share_to_classes);

            if (null != share_to_wx && null != share_to_wx_circle
                    && null != share_to_qq && null != share_to_qzone
                    && null != share_to_others && null != share_to_classes) {
                share_to_wx.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareToWeixin(act, link, title, imageUrl, content);
                        dialog.dismiss();
                    }
                });

                share_to_wx_circle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareToWeixinCircle(act, link, title, imageUrl, content);
                        dialog.dismiss();
                    }
                });

                share_to_qq.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareToQq(act, link, title, imageUrl, content);
                        dialog.dismiss();
                    }
                });

                share_to_qzone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareToQzone(act, link, title, imageUrl, content);
                        dialog.dismiss();
                    }
                });

                share_to_others.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareToClassOrFriends(act, title, content, shareMode, link, dialog, imageUrl,
                                data, 0, showExtraChannels);
                        dialog.dismiss();
                    }
                });

                share_to_classes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareToClassOrFriends(act, title, content, shareMode, link, dialog, imageUrl,
                                data, 1, showExtraChannels);
                        dialog.dismiss();
                    }
                });
            }
            // Cancel is optional in this layout and is wired only if present.
            View cancel = dialogview.findViewById(R.id.cancel);
            if (null != cancel) {
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        //设置
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        //设置对话框视图,宽度全屏,高度自适应
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(dm.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content view spans the full screen width in pixels, and its height wraps the
        // content.
        dialog.setContentView(dialogview, params1);

        //设置显示位置
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);//对话框分割动画效果
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Places the window at x 0 and y equal to the screen height in pixels;
            // onWindowAttributesChanged then applies the changed attributes.
            lp.x = 0; // 新位置X坐标
            lp.y = dm.heightPixels; // 新位置Y坐标
            dialog.onWindowAttributesChanged(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        // Any exception from show is logged and swallowed. Statistics code 0 is recorded only when
        // show returns normally.
        try {
            dialog.show();
            StatisticsUtils.onShare(statName, 0, shareType);
        } catch (Exception e) {
            LogUtil.error("", e);
        }
    }

    /**
     * 转发到班级或者朋友
     *
     * @param context
     * @param title
     * @param content
     * @param shareMode
     * @param link
     * @param dialog
     * @param imageUrl
     * @param data
     * @param target            1：转发到班级，其他：选择联系人
     * @param showExtraChannels
     */
    private static void shareToClassOrFriends(Context context, String title, String content, int shareMode,
            String link, Dialog dialog, String imageUrl, String[] data, int target,
            boolean showExtraChannels) {
        // Resolved with show set to false, so a missing image becomes the skin logo or the fixed
        // default URL and never stays empty.
        String shareImg = getShareImage(context, imageUrl, false);
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("title", title);
        dataMap.put("content", content);
        dataMap.put("imgurl", shareImg);
        // Only contentUrl gets the saasName parameter; title and content are passed on as
        // showShareDialog resolved them.
        dataMap.put("contentUrl", appendSaasName(link));

        // Plain "title link" text is used when there is no first arg, or in modes 5 and 2.
        // Otherwise the text is the title followed by UrlRouter.buildUrl output, where args[2]
        // picks the type: NEWCOMMUNITY gives 3, OLD_NEWCOMMUNITY 2, COMMUNITY_REPLY 4 with the id
        // taken from data[1], and anything else 1 with data[0]. Example:
        // {"11","22","COMMUNITY_REPLY"} gives type 4 and id "22".
        if (data == null || data.length <= 0 || data[0] == null || shareMode == 5
                || shareMode == 2) {
            dataMap.put("contentString", title + " " + link);
        } else {
            int type1 = 1;
            String postRelId = data[0];
            if (data.length > 2) {
                if ("COMMUNITY_SHARE_NEWCOMMUNITY".equals(data[2])) {
                    type1 = 3;
                } else if ("COMMUNITY_SHARE_OLD_NEWCOMMUNITY".equals(data[2])) {
                    type1 = 2;
                } else if ("COMMUNITY_REPLY".equals(data[2])) {
                    type1 = 4;
                    postRelId = data[1];
                }
            }
            dataMap.put("contentString",
                    title + " " + UrlRouter.buildUrl(type1, new String[] { postRelId }));
        }

        // Target 1 opens ShareToClassActivity with the map under SHARED_CONFIG_VALUE; any other
        // value goes to the contacts picker.
        if (target == 1) {
            Intent intent = new Intent(context, ShareToClassActivity.class);
            intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, dataMap);
            context.startActivity(intent);
        } else {
            startContactsPicker(context, dataMap);
        }
        dialog.dismiss();
    }

    /**
     * Chooses a contacts flow from MapConfig.checkinClassList and treats a null list as empty. Any
     * exception is printed and no screen opens.
     */
    private static void startContactsPicker(Context context, HashMap<String, String> shareData) {
        try {
            ArrayList<CheckinClassBean> classes = MapConfig.checkinClassList == null ? new ArrayList<CheckinClassBean>()
                    : MapConfig.checkinClassList;
            // 如果只有一个班级，直接进入班级页面选人
            if (classes.size() == 1) {
                // A single non-null class goes straight to ContactsActivity for that class. A null
                // single entry falls through to the grouping loop below.
                CheckinClassBean clazz = classes.get(0);
                if (clazz != null) {
                    ContactsActivity.start(context, clazz.kindergartenid, clazz.classid,
                            clazz.checkinid, shareData);
                    return;
                }
            }
            // 按幼儿园分组
            Map<String, ContactsKindergartenBean> kindergartenMap = new HashMap<String, ContactsKindergartenBean>();
            Map<String, ArrayList<ContactsClassBean>> classBeanMap = new HashMap<>();
            // Groups classes by kindergartenid. The first class seen for a kindergarten creates
            // the list and a ContactsKindergartenBean that holds that same list, so later adds
            // appear in the bean. The kindergarten name comes from that first class, and classes
            // keep their input order inside each group.
            for (CheckinClassBean clazz : classes) {
                ArrayList<ContactsClassBean> clazzBeanList = classBeanMap.get(clazz.kindergartenid);
                if (clazzBeanList == null) {
                    clazzBeanList = new ArrayList<>();
                    classBeanMap.put(clazz.kindergartenid, clazzBeanList);
                    ContactsKindergartenBean kindergartenBean = new ContactsKindergartenBean(
                            clazz.kindergartenname, clazz.kindergartenid, clazzBeanList);
                    kindergartenMap.put(clazz.kindergartenid, kindergartenBean);
                }
                clazzBeanList.add(new ContactsClassBean(clazz.classname, clazz.classid,
                        clazz.checkinid));
            }
            // Also runs with zero classes, passing an empty map.
            ContactsClassActivity.start(context, kindergartenMap, shareData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享到微信好友
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     */
    public static void shareToWeixin(Activity act, String shareUrl, String title, String shareImg,
            String content) {
        // Uses the default listener from createShareListener; the listener variant lets a caller
        // receive the result instead.
        shareToWeixinWithListener(act, shareUrl, title, shareImg, content,
                createShareListener(act));
    }

    /**
     * 分享到微信好友
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     * @param listener
     */
    public static void shareToWeixinWithListener(Activity act, String shareUrl, String title,
            String shareImg, String content, UMShareListener listener) {
        // The text is set to content first; applyShareMedia then attaches either a plain image or
        // a link card.
        ShareAction shareAction = new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(listener)
                .withText(content);
        applyShareMedia(shareAction, act, shareUrl, title, shareImg, content);
        shareAction.share();
    }

    /**
     * 分享到微博
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     */
    public static void shareToWeibo(Activity act, String shareUrl, String title, String shareImg,
            String content) {
        // Weibo has no listener variant. When a link is present, applyShareMedia replaces this
        // text with the content plus the URL.
        ShareAction shareAction = new ShareAction(act).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(createShareListener(act))
                .withText(content);
        applyShareMedia(shareAction, act, shareUrl, title, shareImg, content);
        shareAction.share();
    }

    /**
     * 分享到朋友圈
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     */
    public static void shareToWeixinCircle(Activity act, String shareUrl, String title,
            String shareImg, String content) {
        // Same pattern as shareToWeixin, but for the Moments platform.
        shareToWeixinCircleWithListener(act, shareUrl, title, shareImg, content,
                createShareListener(act));
    }

    /**
     * 分享到朋友圈
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     * @param listener
     */
    public static void shareToWeixinCircleWithListener(Activity act, String shareUrl, String title,
            String shareImg, String content, UMShareListener listener) {
        // As with WeChat, a null shareUrl makes this an image-only post.
        ShareAction shareAction = new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(listener)
                .withText(content);
        applyShareMedia(shareAction, act, shareUrl, title, shareImg, content);
        shareAction.share();
    }

    /**
     * 分享到QQ
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     */
    public static void shareToQq(Activity act, String shareUrl, String title, String shareImg,
            String content) {
        // Delegates with a default listener, in the same way as the WeChat methods.
        shareToQqWithListener(act, shareUrl, title, shareImg, content, createShareListener(act));
    }

    /**
     * 分享到QQ
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     * @param listener
     */
    public static void shareToQqWithListener(Activity act, String shareUrl, String title,
            String shareImg, String content, UMShareListener listener) {
        // The QQ platform with the caller's listener; the media rules are those of
        // applyShareMedia.
        ShareAction shareAction = new ShareAction(act).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(listener)
                .withText(content);
        applyShareMedia(shareAction, act, shareUrl, title, shareImg, content);
        shareAction.share();
    }

    /**
     * 统计
     *
     * @param shareUrl
     * @return
     */
    private static String appendSaasName(String shareUrl) {
        // Adds the TrackerConfig saasName as a query parameter, using & when the URL already
        // contains ? and ? otherwise. Example: "a/p?x=1" becomes "a/p?x=1&saasName=S". Null or
        // empty URLs, and URLs already containing saasName=, come back unchanged.
        if (ParseUtil.isNotEmpty(shareUrl) && !shareUrl.contains("saasName=")) {
            String saasName = TrackerConfig.getSaasName();
            if (shareUrl.contains("?")) {
                shareUrl += "&saasName=" + saasName;
            } else {
                shareUrl += "?saasName=" + saasName;
            }
        }
        return shareUrl;
    }

    /**
     * A null or empty shareUrl means an image-only share. A missing image uses the baby_icon
     * drawable, and an existing local file is used in preference to treating the string as a URL.
     */
    private static void applyShareMedia(ShareAction action, Context context, String shareUrl,
            String title, String shareImg, String content) {
        // 没有链接时只分享图片
        if (TextUtils.isEmpty(shareUrl)) {
            {
                if (TextUtils.isEmpty(shareImg)) {
                    action.withMedia(new UMImage(context, R.drawable.baby_icon));
                } else {
                    File f = new File(shareImg);
                    UMImage media = f.exists() ? new UMImage(context, f)
                            : new UMImage(context, shareImg);
                    action.withMedia(media);
                }
            }
        } else {
            // The URL sent in the link media is the saasName-tagged one built from shareUrl.
            com.umeng.socialize.media.m media = new com.umeng.socialize.media.m(appendSaasName(shareUrl));
            media.b(title);
            // Resolved with show set to true. An image still missing after the skin lookup falls
            // back to baby_icon, SHARE_ICON_LINK picks timeline_link_icon, and otherwise an
            // existing local file wins over the string used as a URL.
            shareImg = getShareImage(context, shareImg, true);
            if (TextUtils.isEmpty(shareImg)) {
                media.a(new UMImage(context, R.drawable.baby_icon));
            } else if (TextUtils.equals(shareImg, SHARE_ICON_LINK)) {
                media.a(new UMImage(context, R.drawable.timeline_link_icon));
            } else {
                File f = new File(shareImg);
                // 优先使用本地图片
                UMImage umImage = f.exists() ? new UMImage(context, f)
                        : new UMImage(context, shareImg);
                media.a(umImage);
            }
            media.a(content);
            action.withMedia(media);
            // 新浪微博需要把地址拼到text里面显示。
            if (action.getPlatform() == SHARE_MEDIA.SINA) {
                // Weibo text becomes the content, a space and the untagged shareUrl. Example:
                // content "Hi" and URL "u" give "Hi u".
                action.withText(content + " " + shareUrl);
            }
        }
    }

    /**
     * 分享到QQ空间
     *
     * @param act
     * @param shareUrl 分享链接
     * @param title
     * @param shareImg 图片url
     * @param content
     */
    public static void shareToQzone(Activity act, String shareUrl, String title, String shareImg,
            String content) {
        // Qzone has no listener variant and always gets the default listener.
        ShareAction shareAction = new ShareAction(act).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(createShareListener(act))
                .withText(content);
        applyShareMedia(shareAction, act, shareUrl, title, shareImg, content);
        shareAction.share();
    }

    /**
     * 获取分享回调
     *
     * @param act
     * @return
     */
    public synchronized static UMShareListener createShareListener(final Activity act) {
        // Each call returns a new listener bound to act. Start is ignored, success and cancel are
        // only logged, and an error is logged and then shows the share_error toast through
        // HandlerUtil.post.
        return new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                LogUtil.info(platform + "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                LogUtil.info(platform + "分享失败", t);
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(act, act.getString(R.string.share_error));
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                LogUtil.info(platform + "分享取消");
            }

        };
    }

    /**
     * 创建dialog。也可使用本接口，分流本Util中显示share dialog的方法。
     */
    public static void share(final Activity act, final ShareParams params) {
        // 显示分享dialog
        showShareDialog(act, params);
    }

    /**
     * Mutable holder that showShareDialog reads field by field. Its defaults are shareMode 1,
     * showExtraChannels true, showCancel false and all eight channel keys enabled. Because
     * shareMode 1 makes showPlus false, the defaults hide Weibo, copy-link and forwarding.
     * share(act, params) passes link as given, with no suffix or server root added.
     */
    public static class ShareParams {

        /**
         * 分享标题
         */
        String title;
        /**
         * 摘要
         */
        String content;
        /**
         * 分享图片
         */
        String imageUrl;
        /**
         * 分享链接
         */
        String link;
        /**
         * 是否只分享图片文件
         */
        boolean imageOnly;
        /**
         * 分享类型
         */
        int shareType;
        /**
         * 补充信息
         */
        String extraText;
        /**
         * 备注
         */
        String remark;
        /**
         * 分享模式
         */
        int shareMode = 1;
        /**
         * 位置
         */
        int position;
        /**
         * 是否显示其他渠道
         */
        boolean showExtraChannels = true;
        /**
         * 是否强制显示取消按钮
         */
        boolean showCancel = false;
        /**
         * 附加数据
         */
        String[] extraArgs;
        /**
         * 可用的分享平台列表
         */
        List<String> platforms = Arrays.asList(SHARE_WECHAT, SHARE_WECHAT_TIMELINE, SHARE_QQ, SHARE_QZONE,
                SHARE_WEIBO, SHARE_COPY_LINK, SHARE_OTHER, SHARE_CLASS);

        /**
         * Instances come from the create factories or from the outer class's own methods.
         */
        private ShareParams() {
        }

        /**
         * A null list counts as no platform enabled. Keys are matched with String equals, so they
         * must be one of the SHARE_* constants exactly.
         */
        public boolean hasPlatform(String platform) {
            return this.platforms != null && this.platforms.contains(platform);
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
        }

        public static ShareParams create() {
            return new ShareParams();
        }

        /**
         * Sets only these four fields; every other field keeps its default, including shareMode 1.
         */
        public static ShareParams create(String title, String content, String imageUrl,
                String link) {
            ShareParams params = new ShareParams()
                    .setTitle(title)
                    .setContent(content)
                    .setImageUrl(imageUrl)
                    .setLink(link);
            return params;
        }

        public ShareParams setImageOnly(boolean imageOnly) {
            this.imageOnly = imageOnly;
            return this;
        }

        public ShareParams setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareParams setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public ShareParams setContent(String content) {
            this.content = content;
            return this;
        }

        public ShareParams setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareParams setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        public ShareParams setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public ShareParams setShareMode(int shareMode) {
            this.shareMode = shareMode;
            return this;
        }

        public ShareParams setPosition(int position) {
            this.position = position;
            return this;
        }

        public ShareParams setShowExtraChannels(boolean showExtraChannels) {
            this.showExtraChannels = showExtraChannels;
            return this;
        }

        public ShareParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareParams setExtraArgs(String[] args) {
            this.extraArgs = args;
            return this;
        }

        /**
         * Lists that FastClickUtil.isEmpty reports as empty are ignored and the previous list is
         * kept, so this setter cannot turn every channel off.
         */
        public ShareParams setPlatforms(List<String> platforms) {
            if (!FastClickUtil.isEmpty(platforms)) {
                this.platforms = platforms;
            }
            return this;
        }

    }

}
