/*
 * Shows a member's profile page. The name, icon URL, class and chat ids from the launching intent
 * are shown at once, then UserHomePresenter loads the full member info and returns it through
 * refreshInfo, the MemberInfoView callback. Taps go through the single onClick, either to
 * presenter actions (chat, add, history, photo, call, more menu) or to local navigation. A scroll
 * listener fades the transparent top bar in over the first 80dp of scrolling. The initializing
 * flag, cleared 300 ms after processBiz, stops the scroll-to-top that runs during setup from
 * driving that fade. The header background is either the loaded avatar or a scaled default bitmap,
 * and onDestroy recycles that bitmap and drops any pending handler callbacks.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.CheckinClassAdapter;
import com.ralvodor.activity.common.userhomeshow.UserHomePresenter;
import com.ralvodor.activity.common.userhomeshow.UserHomeShowContract;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.TitleBean;
import com.ralvodor.event.ActivityResultEvent;
import com.ralvodor.event.ContactAddEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.SwitchClassEvent;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ImageOptionsFactory;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ViewBackgroundUtil;
import com.ralvodor.util.ViewReleaseUtil;
import com.ralvodor.v3.activity.ClassLifeActivity;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.MorePopMenu;
import com.ralvodor.view.NotifyingScrollView;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ActionListDialog;
import com.imageloader.assist.FailReason;
import com.imageloader.DisplayConfig;
import com.imageloader.ImageLoader2;
import com.umeng.analytics.MobclickAgent;
import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserHomeShowAty extends FrameBaseActivity implements UserHomeShowContract.MemberInfoView {

    /**
     * Delay in milliseconds before the first scroll back to the top, posted from processBiz so it
     * runs after the first layout pass.
     */
    private static final int SCROLL_TOP_DELAY = 100;
    /**
     * Delay in milliseconds after which scroll events start driving the top-bar fade; it is later
     * than SCROLL_TOP_DELAY, so the initial scroll-to-top is ignored.
     */
    private static final int INIT_DONE_DELAY = 300;

    private RoundedCornerImageView avatarImage;

    private TextView titleText;
    private TextView usernameText;
    private TextView nicknameText;
    private Button rightButton;
    private TextView backText;
    private LinearLayout backButton;
    private TextView leftText;

    private LinearLayout bottomButtons;
    private TextView phoneText;
    private TextView verifyText;
    private TextView historyText;
    private LinearLayout addPersonButton;
    private LinearLayout sendMsgButton;

    private DisplayConfig loaderOptions = null;
    private int sourceFlag;

    private ImageLoader2 imageLoader;
    private DisplayConfig imageOptions;

    private RelativeLayout headContent;
    private View showButton;
    private View phoneButton;
    private View topLayout;
    /**
     * Scroll offset in pixels over which the top bar goes from transparent to opaque; set from
     * 80dp in initTopBar.
     */
    private int scrollThreshold;
    private View bottomLine;
    private View topTitleLayout;
    private View titleBlock;

    private String displayName;
    private String iconUrl;
    private String className;
    private String imId;
    private String mType;
    private ActionListDialog actionDialog;
    private MorePopMenu popupMenu;
    private AlertDialog laheiDialog;

    private ContextHandler handler;

    private String chatHomeSource;

    private Bitmap defaultBitmap;

    private CustomListView timeListView;

    /**
     * True until INIT_DONE_DELAY has passed; while it is true the scroll listener only sets
     * titleShown and returns.
     */
    private boolean initializing = true;
    /**
     * True while the bar is in its faded state and has not yet been made fully opaque. It is
     * cleared when scrolling passes scrollThreshold and set again on the way back, so each
     * full-opacity or title-hide step runs once per crossing.
     */
    private boolean titleShown;
    private NotifyingScrollView scrollView;

    private UserHomeShowContract.UserHomeActions presenter;
    private int accentColor;

    @Override
    public void onClick(View view) {
        // Items inside the more popup menu report their clicks here as well, through the popitemid
        // case.
        switch (view.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                //更多
                popupMenu = new MorePopMenu(this);
                presenter.openMore(popupMenu, iconUrl);
                break;
            case R.id.popitemid:
                showLaheiDialog(view);
                break;
            case R.id.ly_send_msg:
                //进入聊天界面
                presenter.openChat(mType, imId, className, displayName, iconUrl);
                break;
            case R.id.ly_add_person:
                // Type 1 is the add request from the bottom button; the confirm step in
                // showLaheiDialog uses type 2.
                presenter.selectAddType(1);
                break;
            case R.id.lin_homeshow:
                presenter.openHistory();
                break;
            case R.id.lin_homephone:
                // 拨打电话，显示选择对话框
                showCallDialog();
                break;
            case R.id.iv_head_icon:
            case R.id.img_avatar:
                // 查看头像
                presenter.viewPhoto();
                break;
            case R.id.rel_item_publish:
                // 打开班级详情
                openClassLife((CheckinClassBean) view.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * 打开班级详情
     */
    private void openClassLife(CheckinClassBean itemInfo) {
        // A null item is looked up with an empty class id. If the checked-in class is found and
        // has no baby info, the user returns to the home class tab, a SwitchClassEvent selects
        // that checkin, and this page finishes. Otherwise class life opens if an item was tapped.
        CheckinClassBean classBean = MapConfig.getCheckinClass(itemInfo != null ? itemInfo.classid : "");
        // 没有宝宝信息时返回首页的班级页
        if (classBean != null && !classBean.hasBabyInfo()) {
            Intent intent = new Intent();
            IntentHelper.prepareMainIntent(this, intent);
            intent.putExtra("refresh", true);
            intent.putExtra("Class", "ClassHome");
            startActivity(intent);
            // Posted after the main screen is started so that its class tab switches to this
            // checkin before this page finishes.
            EventBus.post(new SwitchClassEvent(classBean.checkinid));
            finish();
        } else if (itemInfo != null) {
            MobclickAgent.onEvent(this, "CLK_CLASSINFO_OTHER");
            Intent intent = new Intent(this, ClassLifeActivity.class);
            intent.putExtra("key_title", new TitleBean(getString(R.string.back), getString(R.string.class_life_title)));
            intent.putExtra("CheckinClassBean", itemInfo);
            intent.putExtra("checkinid", itemInfo.checkinid);
            startActivity(intent);
        }
    }

    private void showLaheiDialog(View view) {
        // Hides the popup first, then acts only when the tapped item's label equals the
        // userhome_chatting_lahei string; any other popup item does nothing here.
        popupMenu.hide();
        if (((TextView) view.findViewById(R.id.textView)).getText().equals(getString(R.string.userhome_chatting_lahei))) {
            laheiDialog = DialogUtil.showConfirmDialog(this, R.string.homeshow_lahei_msg, R.string.homeshow_lahei_title, R.string.btn_yes, R.string.btn_no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the presenter is called, so the confirm
                    // dialog does not stay on screen while type 2 is handled.
                    laheiDialog.dismiss();
                    presenter.selectAddType(2);
                }
            }, null);
        }
    }


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userhomeshow);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(currentPageName + ",onActivityResult()", "requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // Result code 1002 carries an updated MemberInfoParseBean under "infoBean". The presenter
        // stores it, and the bean it returns is redrawn through refreshInfo.
        if (resultCode == 1002) {
            MemberInfoParseBean bean = (MemberInfoParseBean) data.getParcelableExtra("infoBean");
            refreshInfo(presenter.setMemberInfo(bean));
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                boolean hasReData = data.getBooleanExtra("hasSentChatData", false);
                // When the chat screen reports that data was sent, that data is passed up to this
                // page's caller with result 999 and this page closes.
                if (hasReData) {
                    setResult(999, data);
                    finish();
                }
            }
        }
    }

    @Override
    protected void findViewById() {
        // accentColor has to be read before initTopBar, which uses it for the back, left and right
        // texts.
        accentColor = getColorById(R.color.textorangelittle);

        initTopBar();
        nicknameText = (TextView) findViewById(R.id.tv_user_nicknanme);
        usernameText = (TextView) findViewById(R.id.tv_username);

        avatarImage = (RoundedCornerImageView) findViewById(R.id.iv_head_icon);
        // The default head drawable is shown at once, so the avatar is not empty while the real
        // icon URL loads.
        com.imageloader.ImageLoader.displayImage(this, Integer.valueOf(R.drawable.head_default), avatarImage);

        addPersonButton = (LinearLayout) findViewById(R.id.ly_add_person);
        addPersonButton.setVisibility(View.GONE);
        sendMsgButton = (LinearLayout) findViewById(R.id.ly_send_msg);
        bottomButtons = (LinearLayout) findViewById(R.id.ly_bottom_btn);
        phoneText = (TextView) findViewById(R.id.text_userhome_phone);
        verifyText = (TextView) findViewById(R.id.text_userhome_verify);
        historyText = (TextView) findViewById(R.id.text_userhome_history);
        showButton = findViewById(R.id.lin_homeshow);
        phoneButton = findViewById(R.id.lin_homephone);
        timeListView = (CustomListView) findViewById(R.id.timeListview);
        ((TextView) sendMsgButton.findViewById(R.id.tv_msg)).setText(R.string.homeshow_btn_send_msg);
        ((TextFont) sendMsgButton.findViewById(R.id.tv_icon)).setText("C");
        ((TextView) addPersonButton.findViewById(R.id.tv_msg)).setText(R.string.homeshow_btn_add_man);
        ((TextFont) addPersonButton.findViewById(R.id.tv_icon)).setText("f");
        // 获取到手机号后再启用
        phoneButton.setEnabled(false);
    }


    private void initTopBar() {
        topTitleLayout = findViewById(R.id.ly_top_title);
        titleBlock = findViewById(R.id.view_top_title_block);
        topLayout = findViewById(R.id.rel_top);
        bottomLine = findViewById(R.id.view_bottom_line);
        // The top bar starts transparent, with its background alpha and the title alpha at 0
        // below, so the header image shows through until the user scrolls.
        topLayout.setBackgroundResource(android.R.color.transparent);
        topTitleLayout.setBackgroundResource(R.drawable.bg_statusbar_white);
        headContent = (RelativeLayout) findViewById(R.id.head_content);
        scrollView = (NotifyingScrollView) findViewById(R.id.scrollView);
        backButton = (LinearLayout) findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (Button) findViewById(R.id.right_btn);
        backText = (TextView) backButton.findViewById(R.id.text_back);
        leftText = (TextView) backButton.findViewById(R.id.text_left);
        backText.setTextColor(accentColor);
        rightButton.setTextColor(accentColor);
        leftText.setTextColor(accentColor);
        bottomLine.setAlpha(0);
        scrollThreshold = DensityUtil.dip2px(this, 80);
        int height = DensityUtil.dip2px(this, 45);
        FrameLayout.LayoutParams titleParams;
        // Width -1 is MATCH_PARENT; the height is the 45dp bar, which grows by the status-bar
        // height below when drawing under the status bar is allowed.
        titleParams = new FrameLayout.LayoutParams(-1, height);
        // When content is drawn under a translucent status bar, the status-bar height is added to
        // the header's top padding and to the title bar. For example, a 24px status bar and a 90px
        // bar give a 114px title layout.
        if (canSetStatusBar) {
            int stateHeight = getStatusBarHeight();
            rootView.setClipToPadding(false);
            rootView.setFitsSystemWindows(false);
            setStatusBarRescoure(R.color.translucent);
            titleBlock = findViewById(R.id.view_top_title_block);
            titleBlock.setVisibility(View.VISIBLE);
            titleBlock.setLayoutParams(new LinearLayout.LayoutParams(-1, stateHeight));
            // The status-bar block uses the white background while the network is available and
            // the black one otherwise, and it starts fully transparent like the rest of the bar.
            titleBlock.setBackgroundResource(NetworkUtil.isNetworkAvailable(this) ? R.drawable.bg_statusbar_white : R.drawable.bg_statusbar_black);
            titleBlock.setAlpha(0);
            View mengcengView = findViewById(R.id.view_top_title_block_mengceng);
            mengcengView.setLayoutParams(new FrameLayout.LayoutParams(-1, stateHeight));
            mengcengView.setVisibility(View.VISIBLE);
            titleBlock.setVisibility(View.VISIBLE);
            headContent.setPadding(0, stateHeight, 0, 0);
            titleParams = new FrameLayout.LayoutParams(-1, stateHeight + height);
        }
        findViewById(R.id.view_mengceng).setVisibility(View.VISIBLE);
        topTitleLayout.setLayoutParams(titleParams);
        rightButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.more);
        titleText.setAlpha(0);
        topTitleLayout.getBackground().setAlpha(0);
    }

    @Override
    protected boolean isUseTransparentBar() {
        return true;
    }

    @Override
    protected void setListener() {

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);
        addPersonButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Ignores scroll events raised by the delayed scroll-to-top during setup, leaving
                // the bar in its faded state.
                if (initializing) {
                    titleShown = true;
                    return;
                }

                if (t <= scrollThreshold) {
                    // Opacity grows linearly with the offset: with a 160px threshold and t = 80,
                    // alpha is 80/160*255 = 127, and the views that take a 0 to 1 float get
                    // 127/255, about 0.5.
                    int alpha = (int) ((new Float(t)) / (new Float(scrollThreshold)) * 255);
                    topTitleLayout.getBackground().setAlpha(alpha);
                    bottomLine.setAlpha(alpha / 255f);
                    if (titleBlock != null) {
                        titleBlock.setAlpha(alpha / 255f);
                    }
                    if (titleShown) {
                        return;
                    } else {
                        // The title text stays hidden for the whole faded range and is only shown
                        // once the offset passes the threshold.
                        titleText.setAlpha(0);
                        titleShown = true;
                    }
                } else {
                    // Past the threshold everything is set fully opaque once, and titleShown is
                    // cleared so later scroll events in this range do nothing until the user
                    // scrolls back up.
                    if (titleShown) {
                        bottomLine.setAlpha(1);
                        topTitleLayout.getBackground().setAlpha(255);
                        if (titleBlock != null) {
                            titleBlock.setAlpha(1);
                        }
                        titleText.setAlpha(1);
                        titleShown = false;
                    }
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        nicknameText.setVisibility(View.GONE);
        usernameText.setTextColor(getResources().getColor(R.color.white));

        handler = new ContextHandler(this);

        sourceFlag = ConfigUtil.getSourceFlag();

        loaderOptions = ImageOptionsFactory.getDefaultOptions();
        imageOptions = ImageOptionsFactory.getAvatarOptions();

        imageLoader = ImageLoader2.getInstance();

        avatarLoadListener = new AvatarLoadListener();

        // Scrolls to the top after the layout settles; the handler's callbacks are dropped in
        // onDestroy, so these runnables do not run after the page is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, SCROLL_TOP_DELAY);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializing = false;
            }
        }, INIT_DONE_DELAY);


        Intent intent2 = getIntent();
        String backTxt = intent2.getStringExtra("backString");
        backText.setText(TextUtils.isEmpty(backTxt) ? getString(R.string.back) : backTxt);
        String targetid = intent2.getStringExtra("targetid");
        String classId = intent2.getStringExtra("classid");
        String checkInId = intent2.getStringExtra("checkinid");

        displayName = intent2.getStringExtra("showName");
        iconUrl = intent2.getStringExtra("showIconUrl");

        className = intent2.getStringExtra("classname");
        // A missing class name becomes an empty string; otherwise two spaces are appended before
        // it is passed to openChat.
        className = className == null ? "" : className + "  ";

        chatHomeSource = intent2.getStringExtra("chatHomeRecActy");

        imId = intent2.getStringExtra("intent_imid");
        mType = intent2.getStringExtra("intent_mtype");
        boolean isMe = false;

        // This is the user's own page when the stored "openid" equals the target id. If the target
        // id is missing, the two never match, because a null and a string are not equal.
        isMe = TextUtils.equals(SharedPrefs.getString("openid", ""), targetid);
        // Without an icon URL the header gets the default bitmap background; otherwise the avatar
        // load listener sets the header from the loaded image or from the default when loading
        // fails.
        if (TextUtils.isEmpty(iconUrl) ){
            setHeaderBackground(headContent);
        }else {
            imageLoader.displayImage(iconUrl, avatarImage, imageOptions, avatarLoadListener);
        }
        usernameText.setText(displayName);
        LogUtil.debug("userInfo == name==" + displayName + " showIconUrl == " + iconUrl);

        if (isMe) {
            bottomButtons.setVisibility(View.INVISIBLE);
            rightButton.setText(R.string.homeshow_edit_info);
        } else {
            bottomButtons.setVisibility(View.VISIBLE);
        }
        // 家长身份时隐藏底部按钮和右侧按钮
        if (LoginHelper.getRole() == LoginHelper.ROLE_PARENT) {
            bottomButtons.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.GONE);
        }

        if ("1".equals(mType)) {
            sendMsgButton.setVisibility(View.VISIBLE);
        } else {
            sendMsgButton.setVisibility(View.VISIBLE);
        }

        presenter = new UserHomePresenter(this, this);
        presenter.setParams(targetid, classId, checkInId, isMe);
        // The result comes back through refreshInfo; the presenter is created here, so
        // presenter-backed clicks work only after processBiz has run.
        presenter.loadInfo(targetid);
        LogUtil.debug("targetid=" + targetid + ", checkinid=" + checkInId + ", imid=" + imId + ", mttype=" + mType + ", showIconUrl=" + iconUrl + ", showName=" + displayName);
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * 头像加载监听
     */
    private AvatarLoadListener avatarLoadListener;

    /**
     * 设置头部的默认背景
     */
    private void setHeaderBackground(View view) {
        // The default background is built once and cached in defaultBitmap: the head_default
        // resource is decoded and passed through ViewBackgroundUtil.createBackgroundBitmap
        // together with headContent.
        if (defaultBitmap == null) {
            defaultBitmap = loadDefaultBitmap();
            defaultBitmap = ViewBackgroundUtil.createBackgroundBitmap(defaultBitmap, headContent);
        }
        // add compat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new BitmapDrawable(view.getResources(), defaultBitmap));
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), defaultBitmap));
        }
    }

    private Bitmap loadDefaultBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
        return bitmap;
    }

    @Override
    public void refreshInfo(MemberInfoParseBean bean) {
        // A null bean, or a bean without data, leaves the page exactly as processBiz set it up.
        if (bean != null) {
            if (bean.data != null) {
                // The check-in list is shown only when there is at least one entry. After the
                // adapter is set, the page scrolls back to the top again, because filling the list
                // can move the scroll position.
                if (bean.data.checkins != null && bean.data.checkins.size() > 0) {
                    timeListView.setVisibility(View.VISIBLE);
                    CheckinClassAdapter adapter = new CheckinClassAdapter(this, bean.data.checkins);
                    timeListView.setAdapter(adapter);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    }, 300);
                }
                if (!TextUtils.isEmpty(bean.data.photo)) {
                    imageLoader.displayImage(bean.data.photo, avatarImage, imageOptions, avatarLoadListener);
                }
                // The avatar becomes clickable, through the iv_head_icon case of onClick, only
                // once member info has arrived.
                avatarImage.setOnClickListener(this);
                // A non-empty note takes priority over the member's name. The header and bar title
                // keep the intent's display name when both the note and the name are empty.
                String title = TextUtils.isEmpty(bean.data.note) ? bean.data.name : bean.data.note;
                if (!TextUtils.isEmpty(title)) {
                    usernameText.setText(title);
                    titleText.setText(title);
                }
                LogUtil.debug("userInfo == name==" + title + " pic==" + bean.data.photo);

                // An empty mobile number shows the userhome_secret text and keeps the call button
                // disabled, so showCallDialog can only open when a number is present.
                if (TextUtils.isEmpty(bean.data.mobile)) {
                    phoneText.setText(R.string.userhome_secret);
                    phoneButton.setEnabled(false);
                } else {
                    phoneText.setText(bean.data.mobile);
                    phoneButton.setEnabled(true);
                }

                // Values "0" to "3" each pick their own verification text; null or any other value
                // falls back to the "0" text.
                if ("0".equals(bean.data.verified)) {
                    verifyText.setText(R.string.homeshow_verify_0);
                } else if ("1".equals(bean.data.verified)) {
                    verifyText.setText(R.string.homeshow_verify_1);
                } else if ("2".equals(bean.data.verified)) {
                    verifyText.setText(R.string.homeshow_verify_2);
                } else if ("3".equals(bean.data.verified)) {
                    verifyText.setText(R.string.homeshow_verify_3);
                } else {
                    verifyText.setText(R.string.homeshow_verify_0);
                }

                String type = bean.data.type;

                if ("1".equals(type) || "2".equals(type)) {
                } else if ("0".equals(type)) {
                }

                // The history label is built by formatting the userhome_history string with
                // social_count.
                historyText.setText(String.format(getResources().getString(R.string.userhome_history), bean.data.social_count));
            }
        }
    }

    private void showCallDialog() {
        // The dialog is built only once and then reused. Its single item at position 0 calls the
        // presenter's callPhone.
        if (actionDialog == null) {
            actionDialog = new ActionListDialog(this);
            ArrayList<String> list = new ArrayList<String>();
            list.add(getString(R.string.userhome_call));
            actionDialog.setItems(list);
            actionDialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View parent, int position) {
                    switch (position) {
                        case 0:
                            presenter.callPhone();
                            break;
                    }
                }
            });
            addDialog(actionDialog);
        }
        actionDialog.show();
    }

    /**
     * A static handler that holds the activity only through a weak reference, so it keeps no
     * implicit reference to the outer instance. It is used here only to post delayed runnables.
     */
    private static class ContextHandler extends Handler {

        private WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

    }

    private void reloadData() {
        // Delegates to the presenter's saveContact.
        presenter.saveContact();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        if (handler != null) {
            // Passing null removes every pending callback and message, including the delayed
            // scroll and init runnables, so none of them touches views after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (avatarLoadListener != null)
            avatarLoadListener.recycleBitmap();

        ViewReleaseUtil.release(headContent);
        super.onDestroy();
    }

    /**
     * 头像加载监听，失败时使用默认背景
     */
    private class AvatarLoadListener implements com.imageloader.listener.ImageLoadListener {

        public AvatarLoadListener() {

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            setHeaderBackground(headContent);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A successful load uses the downloaded avatar as the header background through
            // ViewBackgroundUtil.applyBackground.
            ViewBackgroundUtil.applyBackground(loadedImage, headContent);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        public void recycleBitmap() {
            // Only the cached default bitmap is recycled here, not the downloaded avatar. The
            // field is then set to null, so a later setHeaderBackground call would decode it
            // again.
            if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
        }
    }

    public void onEvent(ContactAddEvent contactAddEvent) {
        // Contact-add events are handed straight to the presenter.
        presenter.onEvent(contactAddEvent);
    }

    public void onEvent(ActivityResultEvent resultEvent) {
        // Events with a negative result code are ignored; otherwise the code, with its data when
        // there is any, becomes this page's result for its caller.
        if (null != resultEvent && resultEvent.resultCode >= 0) {
            if (null != resultEvent.data) {
                setResult(resultEvent.resultCode, resultEvent.data);
            } else {
                setResult(resultEvent.resultCode);
            }
        }
    }

}
