/*
 * A slide-up reply composer that edits a text reply, with at most one picked image and an emoji
 * panel, and then either hands the draft back to the caller or posts it. The static selectImgList
 * and replyContent hold the draft between instances. restoreDraft loads them from intent extras or
 * keeps the previous values, and a successful reply clears them. Sending runs from onClick through
 * uploadImage (only when an image is selected) to sendReply, which checks the chat-ban state, then
 * to submitReply and finally ReplyResponseHandler, which sets result code 999 or posts events
 * before finishing. In type 1 mode nothing is sent, and the send button only returns the draft
 * through closeWithResult.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.ExpressionPagerAdapter;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.event.ReplyAddEvent;
import com.ralvodor.event.KeyboardHeightEvent;
import com.ralvodor.event.ReplyForbiddenEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.ImageUploader;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.mediathum.MediaManager;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.parseBean.TimeLineAddParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.BitmapUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ImageOptionsFactory;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.util.ChatGagManager;
import com.imageloader.DisplayConfig;
import com.imageloader.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuickReplyActivity extends FrameBaseActivity {

    /**
     * Extra key for the TimelineReplyBean, written by start and read in processBiz.
     */
    private static final String TIMELINE_REPLY_BEAN_KEY = "TIMELINE_REPLY_BEAN";
    /**
     * Static, so a selection outlives finish() and is still present on the next open. It is
     * replaced only by restoreDraft (when the caller passes images) or by the picker result, and
     * emptied after a successful reply.
     */
    public static ArrayList<Image> selectImgList = new ArrayList<Image>();
    /**
     * Static draft text. restoreDraft shows it even when the launching intent carries no
     * "quickReplyContent", and upload success reads it to build the reply.
     */
    public static String replyContent;
    /**
     * Message code that ReplyHandler uses to make the emoji panel visible after a delay.
     */
    private static final int MSG_SHOW_PANEL = 100;

    private View container;

    private EditText editContent;
    private View sendButton;
    private View expressionButton;
    private View extrasButton;
    private ImageView quickReplyImage;
    private ViewPager expressionPager;
    private TextView notUseText;
    private LinearLayout pointsLayout;

    private InputMethodManager inputMethodManager;

    /**
     * Bitmaps decoded by updateImagePreview, kept so onDestroy can recycle them. Each preview
     * refresh that decodes a file adds another entry.
     */
    private ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();
    private ExpressionUtil expressionUtil;
    private ExpressionPagerAdapter expressionAdapter;
    private Handler handler;
    /**
     * Panel mode last chosen by switchPanel: 0 for the keyboard, 1 for the emoji panel.
     */
    private int currentPanel = 0;
    private Intent pendingIntent;
    private boolean isReplyTopic;
    private String nick;
    private String postId;
    private String plateId;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private DisplayConfig displayOptions = ImageOptionsFactory.getDefaultOptions();
    private LinearLayout.LayoutParams pointLayoutParams;
    private int pointMargin;
    private String replyId;
    private String timelineId;
    private String checkinId;
    /**
     * List position from the caller, -1 when absent. The global layout listener posts keyboard
     * heights only when it is not -1.
     */
    private int position;
    /**
     * Type 1 is draft-only mode: send and outside taps return the draft instead of calling the
     * server.
     */
    private int replyType;
    private TimelineReplyBean timelineReplyBean;
    private ClassChatItemDataBean.ReplyData replyData;
    /**
     * URL returned by the image upload, null when no image was sent. It is passed as "pics" or
     * "vpic" and placed in the timeline result.
     */
    private String uploadedImageUrl;
    /**
     * Passed to the picker as "select_image_max".
     */
    private int maxSelectCount = 1;

    /**
     * Carries only the bean extra, so replyType defaults to 0 and position to -1 in processBiz.
     */
    public static void start(Context context, TimelineReplyBean timelineReplyBean) {
        context.startActivity(new Intent(context, QuickReplyActivity.class).putExtra(
                TIMELINE_REPLY_BEAN_KEY, timelineReplyBean));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping outside the input closes the screen. In type 1 it finishes with whatever
            // result was last set, such as the 999 set by touching the input; otherwise
            // closeWithResult returns the draft.
            case R.id.rel_container:
                if (replyType == 1) {
                    finish();
                } else {
                    closeWithResult();
                }
                break;
            case R.id.img_quick_reply:
            case R.id.img_extras:
                // The picker gets the current selection both through MediaPickerUtil and as an
                // extra, so earlier picks show as already selected.
                MediaPickerUtil.setSelectedImages(selectImgList);
                Intent intent = new Intent();
                intent.setClass(this, MediaSelectActivity.class);
                intent.putExtra("selectImgList", selectImgList);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", maxSelectCount);
                // Request code 888 is matched in onActivityResult, which only accepts
                // RESULT_SELECTED carrying "selectImages".
                startActivityForResult(intent, 888);
                break;
            case R.id.img_expression:
                // The pager's parent is the view that switchPanel hides and ReplyHandler shows, so
                // its visibility decides whether this tap opens or closes the emoji panel.
                if (((View) expressionPager.getParent()).getVisibility() == View.VISIBLE) {
                    switchPanel(0);
                } else {
                    switchPanel(1);
                }
                break;
            case R.id.btn_send:
                if (replyType == 1) {
                    closeWithResult();
                } else {
                    // The offline check happens before the button is disabled, so the user can
                    // retry once the network is back.
                    if (!NetworkUtil.isNetworkAvailable(this)) {
                        ToastUtil.show(this, getString(R.string.floatviewtip1));
                        break;
                    }
                    // Stored in the static field because the upload callback later reads
                    // replyContent instead of the EditText.
                    replyContent = editContent.getText().toString();
                    // With an image, only the first entry is uploaded and the text follows in
                    // sendReply after upload. The button stays unclickable until onSendFailed or
                    // the response handler enables it again.
                    if (selectImgList.size() > 0) {
                        sendButton.setClickable(false);
                        uploadImage(selectImgList.get(0));
                    } else if (!TextUtils.isEmpty(replyContent)) {
                        sendButton.setClickable(false);
                        sendReply(replyContent);
                    } else {
                        ToastUtil.show(this, R.string.chatreply_empty);
                    }
                }
                break;
        }
    }

    @Override
    protected void loadLayout() {
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
        setContentView(R.layout.activity_quick_reply);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which is what the global
        // layout listener measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        expressionUtil = ExpressionUtil.getInstance(this);
    }

    @Override
    protected void findViewById() {
        mSwipeBackLayout.setCanSwipeFinish(false);
        setStatusBarRescoure(R.color.translucent);
        container = findViewById(R.id.rel_container);
        editContent = (EditText) findViewById(R.id.edit_content);
        sendButton = findViewById(R.id.btn_send);
        expressionButton = findViewById(R.id.img_expression);
        extrasButton = findViewById(R.id.img_extras);
        quickReplyImage = (ImageView) findViewById(R.id.img_quick_reply);
        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
        pointsLayout = (LinearLayout) findViewById(R.id.lin_points);
        notUseText = (TextView) findViewById(R.id.text_notuse);
        // A 1000-character cap, matched by the toast in afterTextChanged.
        editContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
    }

    @Override
    protected void setListener() {
        container.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        extrasButton.setOnClickListener(this);
        quickReplyImage.setOnClickListener(this);

        editContent.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The back key pressed while the input has focus keeps the draft as the result
                // instead of dropping it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWithResult();
                    handled = true;
                }
                return handled;
            }
        });

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableSendButton();

                // The filter caps the text at 1000, so reaching exactly 1000 means the limit was
                // hit, including pasted text cut short by the filter.
                if (s.length() == 1000) {
                    ToastUtil.show(getBaseContext(), getString(R.string.publish_has_intercepted));
                }
            }
        });
        // Touching the input keeps the current draft as the result and switches back to the keyboard
        editContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent();
                        // The draft comes from the static replyContent, the value from the last
                        // send or restore, not the text currently in the input. The image marker
                        // is appended when an image is selected.
                        intent.putExtra("ReplyData", replyData);
                        if (selectImgList.size() > 0) {
                            intent.putExtra("replyContent", replyContent + "[图片]");
                        } else {
                            intent.putExtra("replyContent", replyContent);
                        }
                        setResult(999, intent);
                        // Hides the emoji panel and shows the keyboard.
                        switchPanel(0);

                        break;

                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Keyboard height is the root view height minus the bottom of the visible frame.
                // For example, a root of 1920 with a visible bottom of 1200 posts 720. When the
                // bottom equals the root height the result is 0 and nothing is posted.
                Rect r = new Rect();
                container.getWindowVisibleDisplayFrame(r);
                int screenHeight = container.getRootView().getHeight();
                int keyboardHeight = screenHeight - (r.bottom);

                if (keyboardHeight != 0 && position != -1) {
                    EventBus.post(new KeyboardHeightEvent(keyboardHeight, position));
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new ReplyHandler(this);
        Intent intent = getIntent();
        // Type 0 is the default sending mode, and a position of -1 turns off keyboard-height
        // events.
        replyType = intent.getIntExtra("type", 0);
        position = intent.getIntExtra("position", -1);
        replyId = intent.getStringExtra("replyid");
        timelineId = intent.getStringExtra("timelineid");
        checkinId = intent.getStringExtra("checkinid");
        nick = intent.getStringExtra("nick");
        if (!TextUtils.isEmpty(nick)) {
            editContent.setHint(getString(R.string.reply) + nick);
        } else {
            editContent.setHint(getString(R.string.reply));
        }
        timelineReplyBean = (TimelineReplyBean) intent.getSerializableExtra(TIMELINE_REPLY_BEAN_KEY);
        replyData = (ClassChatItemDataBean.ReplyData) intent.getParcelableExtra("ReplyData");
        isReplyTopic = intent
                .getBooleanExtra("isReplyHuati", false);
        postId = intent.getStringExtra("post_id");
        plateId = intent.getStringExtra("plate_id");

        // Start-of-reply analytics are recorded only in the sending modes, keyed by the post id or
        // the timeline id.
        if (replyType != 1) {
            if (isReplyTopic) {
                MobclickAgent.onEvent(this, "reply_begin_topic", postId);
            } else {
                MobclickAgent.onEvent(this, "reply_begin_timeline", timelineId);
            }
        }

        pointMargin = (int) getResources().getDimensionPixelOffset(R.dimen.chatting_expression_point_margin);
        pointLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // All point views share this one LayoutParams instance, with the same margin on every
        // side.
        pointLayoutParams.setMargins(pointMargin, pointMargin, pointMargin, pointMargin);
        pointLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The adapter inserts chosen emojis into editContent. It gets one indicator point per
        // entry of the expression list.
        ArrayList<ExpressionBean> originBeans = expressionUtil.getExpressionList();
        expressionAdapter = new ExpressionPagerAdapter(this, originBeans, 7);
        expressionAdapter.setEditText(editContent);
        expressionAdapter.setIndicator(expressionPager, createPointViews(originBeans.size()));
        expressionPager.setAdapter(expressionAdapter);
        expressionPager.setCurrentItem(0);

        // Fills the input and the static selection before the MediaManager reset.
        restoreDraft();
        MediaManager.getInstance().reset();
    }

    /**
     * The draft text extra takes priority over the static value. If the caller passes "abc",
     * replyContent becomes "abc", it is shown with emojis formatted at the input's text size, and
     * the cursor goes to position 3.
     */
    private void restoreDraft() {
        String quickReplyContent = getIntent().getStringExtra("quickReplyContent");
        ArrayList<Image> quickReplyImages = getIntent().getParcelableArrayListExtra("quickReplyImages");
        if (quickReplyContent != null) {
            replyContent = quickReplyContent;
        }
        if (replyContent != null) {
            int size = (int) editContent.getTextSize();
            editContent.setText(expressionUtil.formatExpression(replyContent, size));
            editContent.setSelection(replyContent.length());
        }

        // The static selection is replaced only when the caller passes images; otherwise a
        // selection left from an earlier instance stays.
        if (quickReplyImages != null) {
            selectImgList.clear();
            selectImgList.addAll(quickReplyImages);
            MediaPickerUtil.setSelectedImages(quickReplyImages);
        }
        LogUtil.debug("replyContent=" + replyContent + ",selectImgList=" + selectImgList);
    }

    @Override
    public void refresh(Object... params) {
        // Focus is parked on the placeholder view first. After 300 ms it moves to the input and
        // the keyboard is shown.
        notUseText.requestFocus();
        notUseText.postDelayed(new Runnable() {
            @Override
            public void run() {
                notUseText.setFocusable(false);
                editContent.requestFocus();
                switchPanel(0);
            }
        }, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request 888 with RESULT_SELECTED and data replaces the selection.
        // enableSendButton still runs for every result.
        if (requestCode == 888 && resultCode == MediaSelectActivity.RESULT_SELECTED && data != null) {
            ArrayList<Image> temp = data.getParcelableArrayListExtra("selectImages");
            selectImgList.clear();
            selectImgList.addAll(temp);
            updateImagePreview();
            LogUtil.info("selectImgList=" + selectImgList);
        }
        enableSendButton();
    }

    /**
     * The result is built from the current input text, which also overwrites the static draft. If
     * both text and images are empty the result is RESULT_CANCELED; otherwise it is 999 with the
     * draft text, the images and the DO_NOT_LOAD_THE_LAST flag.
     */
    private void closeWithResult() {
        LogUtil.info("replyContent=" + replyContent + ",selectImgList=" + selectImgList);
        Intent intent = new Intent();
        replyContent = editContent.getText().toString();
        if (TextUtils.isEmpty(replyContent) && selectImgList.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            intent.putExtra("quickReplyContent", replyContent);
            intent.putExtra("quickReplyImages", selectImgList);
            intent.putExtra("DO_NOT_LOAD_THE_LAST", true);
            setResult(999, intent);
        }
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
    }

    /**
     * Shows either the add-image button or a thumbnail of the first selected image, never both. A
     * direct file decode is tried first, and the image loader with a file URI is used when
     * decoding returns null.
     */
    private void updateImagePreview() {
        extrasButton.setVisibility(View.GONE);
        quickReplyImage.setVisibility(View.GONE);
        if (selectImgList == null || selectImgList.isEmpty()) {
            extrasButton.setVisibility(View.VISIBLE);
        } else {
            quickReplyImage.setVisibility(View.VISIBLE);
            Bitmap b = BitmapUtil.decodeFile(selectImgList.get(0).path);
            if (b != null) {
                quickReplyImage.setImageBitmap(b);
                bitmapCache.add(b);
            } else {
                imageLoader.displayImage(UrlUtil.toFileUri(selectImgList.get(0).path),
                        quickReplyImage, displayOptions);
            }
        }
    }

    /**
     * Sizes are joined as "WxH" with commas and the trailing comma is cut off. For example, images
     * of 640x480 and 800x600 give "640x480,800x600", and no images give "". Empty text is replaced
     * by the image-only placeholder string.
     */
    private void sendReply(String content) {
        StringBuilder sb = new StringBuilder();
        for (Image image : selectImgList) {
            image.checkImageWidth();
            sb.append(image.width)
                    .append("x")
                    .append(image.height)
                    .append(",");
        }
        String size = "";
        if (sb.length() > 0) {
            size = sb.substring(0, sb.length() - 1);
        }
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.chatreply_emptyimg);
        }

        // When started through start(), the filled bean is posted on EventBus and the screen
        // closes without any HTTP request.
        if (timelineReplyBean != null) {
            timelineReplyBean.setContent(content).setVpic(uploadedImageUrl).setSize(size);
            EventBus.post(timelineReplyBean);
            ProgressDialogUtil.dismiss();
            finish();
            return;
        }
        // A ban status of "1" blocks topic replies only. A ban-days value of "0" shows the
        // permanent message; any other value is formatted into the days message. The dialog's
        // buttons open the ban-details URL from meta-data or the feedback screen flagged as a ban
        // appeal.
        if ("1".equals(ChatGagManager.getInstance().getGagStatus()) && isReplyTopic) {
            DialogUtil.showChoiceDialog(
                    this,
                    "0".equals(ChatGagManager.getInstance().getGagDays()) ? getString(R.string.ban_forever) : String
                            .format(getString(R.string.ban_content), ChatGagManager.getInstance().getGagDays()),
                    R.string.ban_fordetails, R.string.ban_needappeal,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UrlRouter.open(QuickReplyActivity.this,
                                    ConfigUtil.getMetaData(QuickReplyActivity.this, "CHAT_GAG_URL"));
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(QuickReplyActivity.this, FeedbackAty.class);
                            i.putExtra("isChatGag", true);
                            startActivity(i);
                        }
                    }).getWindow().setBackgroundDrawableResource(R.color.translucent);
            // Re-enables sending and closes the upload progress, because no request follows.
            sendButton.setClickable(true);
            ProgressDialogUtil.dismiss();
        } else if (!TextUtils.isEmpty(ChatGagManager.getInstance().findKeyword(content)) && isReplyTopic
                && "2".equals(ChatGagManager.getInstance().getKeywordMode())) {
            ToastUtil.show(this, getString(R.string.ban_haskeyword));
            LogUtil.info("ChatGagUtilLog", "1===" + ChatGagManager.getInstance().findKeyword(content));
            sendButton.setClickable(true);
            ProgressDialogUtil.dismiss();
        } else {
            submitReply(content, uploadedImageUrl);
        }
    }

    /**
     * Recomputes the same size string as sendReply. Topic replies go to the reply-add API with
     * post_id, pics and pic_sizes; timeline replies go with checkinid, vpic, timelineid and size.
     * In type 1 no request is made. Both requests use requestListener, and the API resource id
     * serves as the callback tag.
     */
    protected void submitReply(String content, String uploadedImageUrl) {
        StringBuilder sb = new StringBuilder();
        for (Image image : selectImgList) {
            image.checkImageWidth();
            sb.append(image.width)
                    .append("x")
                    .append(image.height)
                    .append(",");
        }
        String size = "";
        if (sb.length() > 0) {
            size = sb.substring(0, sb.length() - 1);
        }
        replyContent = content;
        LogUtil.info(currentPageName, "进行回复,size=" + size);
        RequestParams params = new RequestParams();
        // The request shows its own loading indicator for this activity.
        params.setShowLoading(this, true);
        params.put("quoteid", replyId);
        params.put("content", replyContent);
        if (replyType != 1) {
            if (isReplyTopic) {
                params.put("post_id", postId);
                params.put("pics", uploadedImageUrl);
                params.put("pic_sizes", size);
                LogUtil.info("ReqParam", params.toString());
                HttpManager.getInstance().request(R.string.api_parent_reply_add, params,
                        requestListener);
            } else {
                params.put("checkinid", checkinId);
                params.put("vpic", uploadedImageUrl);
                params.put("timelineid", timelineId);
                params.put("size", size.toString());
                HttpManager.getInstance().request(R.string.parent_timeline_reply, params,
                        requestListener);
            }
        }
    }

    /**
     * Dispatches on the tag, which is the string resource id of the API used in submitReply.
     */
    private class ReplyResponseHandler extends HttpCallback2 {
        @Override
        public void onFailure(int tag, Throwable error) {
            super.onFailure(tag, error);
            onSendFailed();
        }

        @Override
        public void onSuccess(int tag, String response) {
            // Dismisses the upload progress dialog before either response is parsed.
            ProgressDialogUtil.dismiss();
            switch (tag) {
                case R.string.api_parent_reply_add:
                    TopicReplyListParseBean bean = JsonUtil.fromJson(response,
                            TopicReplyListParseBean.class);
                    if (bean != null) {
                        // On a topic reply, the post id is stamped onto the returned reply. When
                        // isReplyTopic is set, the reply goes out through PostReplyEventBus with a
                        // cancelled result; otherwise the intent is returned with code 999.
                        if (bean.errcode == 0) {
                            ToastUtil.show(getBaseContext(), getString(R.string.chatreply_tip));
                            bean.reply.post_id = postId;
                            Intent i = new Intent();
                            i.putExtra("ReplyData", replyData);
                            i.putExtra("COMMUNITY_REPLY", bean.reply);
                            if (selectImgList.size() > 0) {
                                i.putExtra("replyContent", replyContent + "[图片]");
                            } else {
                                i.putExtra("replyContent", replyContent);
                            }
                            MobclickAgent.onEvent(getBaseContext(), "reply_end_topic", postId);
                            // Clears the static draft so the next open starts empty.
                            replyContent = null;
                            selectImgList.clear();

                            if (isReplyTopic) {
                                setResult(RESULT_CANCELED);
                                PostReplyEventBus postReplyEventBus = new PostReplyEventBus();
                                postReplyEventBus.setReply(bean.reply);
                                EventBus.post(postReplyEventBus);
                            } else {
                                setResult(999, i);
                            }
                            finish();
                            overridePendingTransition(R.anim.switch_bottom_in,
                                    R.anim.switch_bottom_out);
                        } else if (bean.errcode == 3041) {
                            EventBus.post(new ReplyForbiddenEvent());
                            finish();
                        } else {
                            HttpErrorHandler.handle(QuickReplyActivity.this,
                                    bean.errcode, bean.errmsg);
                        }
                    }
                    break;
                // For timeline replies, any parsed response closes the screen, including error
                // codes, which are reported first through HttpErrorHandler.
                case R.string.parent_timeline_reply:
                    TimeLineAddParseBean data = JsonUtil.fromJson(response, TimeLineAddParseBean.class);
                    if (data != null) {
                        if (data.errcode == 0) {
                            ToastUtil.show(QuickReplyActivity.this,
                                    getString(R.string.chatreply_tip));
                            Intent intent = new Intent();
                            intent.putExtra("ReplyData", replyData);
                            intent.putExtra(
                                    "replyContent",
                                    replyContent == null ? null : new String(replyContent));
                            // The new reply id and the uploaded image URL let the caller show the
                            // reply without reloading.
                            intent.putExtra("replyid", data.replyid);
                            intent.putExtra("replyImgUrl", uploadedImageUrl);
                            // Posts the locally built reply to timeline listeners before the draft
                            // fields are cleared, since postReplyEvent reads replyContent and
                            // uploadedImageUrl.
                            postReplyEvent(data);
                            if (isReplyTopic) {
                                MobclickAgent.onEvent(getBaseContext(),
                                        "reply_end_topic", timelineId);
                            } else {
                                MobclickAgent.onEvent(getBaseContext(),
                                        "reply_end_timeline", timelineId);
                            }
                            setResult(999, intent);
                            replyContent = null;
                            selectImgList.clear();
                        } else {
                            HttpErrorHandler.handle(getApplication(), data.errcode,
                                    data.errmsg);
                        }
                        finish();
                        overridePendingTransition(R.anim.switch_bottom_in,
                                R.anim.switch_bottom_out);
                    } else {
                        return;
                    }
                    break;
            }

            // Reached after either tag is handled, re-enabling sending for the error paths that
            // keep the screen open.
            sendButton.setClickable(true);
        }

    }

    /**
     * Removes old points first. Point 0 gets the focused drawable and every other point the normal
     * one, and the array is returned for the adapter to update as pages change.
     */
    private ImageView[] createPointViews(int count) {
        pointsLayout.removeAllViews();
        ImageView[] pointViews = new ImageView[count];
        ImageView pointView;
        for (int i = 0; i < pointViews.length; i++) {
            pointView = new ImageView(this);
            pointView.setLayoutParams(pointLayoutParams);
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.shape_oval_focus);
            } else {
                pointView.setBackgroundResource(R.drawable.shape_oval_narmal);
            }
            pointsLayout.addView(pointView);
            pointViews[i] = pointView;
        }
        return pointViews;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending show-panel message so it cannot run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        recycleBitmaps();
    }

    /**
     * Recycles each cached bitmap not already recycled, then empties the list.
     */
    private void recycleBitmaps() {
        int size = bitmapCache.size();
        for (int i = 0; i < size; i++) {
            if (bitmapCache.get(i) != null && !bitmapCache.get(i).isRecycled()) {
                bitmapCache.get(i).recycle();
                LogUtil.debug("bitmap被回收");
            }
        }
        bitmapCache.clear();
    }

    /**
     * Shows a progress dialog that stays up until a response or failure dismisses it. On success
     * the URL is stored and sendReply runs with the static replyContent captured at send time.
     */
    private void uploadImage(Image image) {
        ProgressDialogUtil.show(this, getString(R.string.classchat_uploading));
        ImageUploader.getInstance().upload(image.path,
                new ImageUploader.UploadListener() {

                    @Override
                    public void onFailure(Exception e) {
                        onSendFailed();
                    }

                    @Override
                    public void onSuccess(UploadImageParseBean data) {
                        if (data != null) {
                            uploadedImageUrl = data.imageurl;
                            sendReply(replyContent);
                        }
                    }
                }, null);
    }

    /**
     * Static, and holds the activity only weakly, so a queued message does not keep a destroyed
     * activity alive. It makes the parent of the view in msg.obj visible.
     */
    private static class ReplyHandler extends Handler {

        private final WeakReference<Context> contextRef;

        public ReplyHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    case MSG_SHOW_PANEL:
                        ((View) ((View) msg.obj).getParent()).setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Uses the token of the focused view; with no focused view the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    private void showKeyboard(EditText target) {
        inputMethodManager.showSoftInput(target, 0);
    }

    /**
     * The emoji panel is always hidden and the image preview refreshed first. Mode 0 shows the
     * keyboard. Mode 1 hides the keyboard and shows the panel 80 ms later through ReplyHandler.
     */
    private void switchPanel(int panelType) {
        currentPanel = panelType;
        ((View) expressionPager.getParent()).setVisibility(View.GONE);
        updateImagePreview();
        switch (panelType) {
            case 0:
                showKeyboard(editContent);
                break;
            case 1:
                hideKeyboard();
                Message message = Message.obtain();
                message.what = MSG_SHOW_PANEL;
                message.obj = expressionPager;
                handler.sendMessageDelayed(message, 80);
                break;
        }
    }

    /**
     * Enables the button unconditionally; it runs after every text change and every picker result.
     */
    private void enableSendButton() {
        sendButton.setEnabled(true);
    }

    /**
     * Builds the reply that timeline listeners insert locally. Member id and mobile come from
     * SharedPrefs, defaulting to "0" and "". The image marker is added when the text is the
     * image-only placeholder or an image URL exists, and the quote fields come from the reply
     * being answered, if any.
     */
    private void postReplyEvent(TimeLineAddParseBean data) {
        ClassChatItemDataBean.ReplyData reply = new ClassChatItemDataBean.ReplyData();
        reply.checkinid = data.checkinid;
        reply.memberid = SharedPrefs.getString("openid", "0");
        reply.mobile = SharedPrefs.getString("mobile", "");
        if (getString(R.string.chatreply_emptyimg).equals(replyContent) ||
                !TextUtils.isEmpty(uploadedImageUrl)) {
            reply.content = replyContent + "[图片]";
        } else {
            reply.content = replyContent;
        }
        if (replyData != null) {
            reply.quotememberid = replyData.memberid;
            reply.quotename = replyData.nick;
        }
        reply.replyid = data.replyid;
        reply.status = "1";
        EventBus.post(new ReplyAddEvent(timelineId, reply));
    }

    /**
     * Shared by upload failure and HTTP failure: re-enables sending, reports the error and closes
     * the progress dialog.
     */
    protected void onSendFailed() {
        sendButton.setClickable(true);
        ToastUtil.show(getBaseContext(), R.string.bm_community_write_post_send_failed);
        ProgressDialogUtil.dismiss();
    }

    /**
     * A single handler instance serves both reply requests.
     */
    private HttpCallback requestListener = new ReplyResponseHandler();
}
