/*
 * Parent-app chat screen built on ChattingActivity: it hands the base class a ChatModel for user,
 * client and menu data and a ChatBehavior for keyword checks and navigation, then renders two
 * custom row types. While the screen is in the foreground, the session tracker holds the
 * conversation's imid. On start, the screen shows or hides the gag tip. requestUserInfo fills
 * memberImidBean and isTeacher, which the leave menu item and openChatMore read later. Sent and
 * received text is checked against gag keywords, and any match is reported to the server. QR
 * message rows show either action buttons or the user's cached reply to them.
 */
package com.ralvodor.module.chatting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.ChattingForwardAty;
import com.ralvodor.activity.ChattingMoreActivity;
import com.ralvodor.activity.MyApplication;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.MpMbBean;
import com.ralvodor.bean.MpQrBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.ChatUserHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.KefuHelper;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.im.ChatSessionTracker;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.im.msg.MessageAttrHelper;
import com.ralvodor.module.chatting.liaoliao.ChattingActivity;
import com.ralvodor.module.chatting.liaoliao.contract.ChatBehavior;
import com.ralvodor.module.chatting.liaoliao.contract.ChatModel;
import com.ralvodor.module.chatting.liaoliao.holder.BaseMsgHolder;
import com.ralvodor.module.chatting.menu.bean.ChatMenuItem;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.parseBean.ImMsgEventParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.util.ChatGagManager;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.CircleImageView;
import com.ralvodor.view.LinkSpan;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.imageloader.ImageLoader;

import easemob.ext.bean.ImageShowBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <h1>家长版会话窗口
 */
public class ChattingParentActivity extends ChattingActivity {

    /**
     * Last parsed response of requestUserInfo. It stays null until a request succeeds and is
     * overwritten with null when the response cannot be parsed. openChatMore passes its
     * member-info conversion, or null.
     */
    private MemberImidParseBean memberImidBean;
    /**
     * Set only from a parsed user-info response. It defaults to false, so the leave menu item
     * refuses until user info has loaded for a teacher.
     */
    boolean isTeacher;

    @Override
    protected void onResume() {
        super.onResume();
        // Records the open conversation's imid while the screen is in the foreground. onPause
        // resets it to an empty string.
        if (presenter != null) {
            ChatSessionTracker.getInstance().setCurrentImid(presenter.getImid());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While gagged, the tip bar is shown on every start, but the gag notice is sent at most
        // once per target, as tracked by ChatGagManager.
        if (ChatGagManager.getInstance().isGagged()) { //禁言中
            if (chatView != null) {
                chatView.showGagTip();
            }
            // The empty-string fallback is never used as a key: when presenter is null, the next
            // condition short-circuits before hasShownGagTip runs.
            String targetid = presenter == null ? "" : presenter.getTargetId();
            if (presenter != null && !ChatGagManager.getInstance().hasShownGagTip((MyApplication) getApplication(), targetid)) {
                // The notice is sent before it is marked as shown, so the mark follows a send that
                // was actually made.
                presenter.sendGagNotice();
                ChatGagManager.getInstance().setGagTipShown((MyApplication) getApplication(), targetid);
            }
        } else { //非禁言
            if (chatView != null) {
                chatView.hideGagTip();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatSessionTracker.getInstance().setCurrentImid("");
    }

    /**
     * Handles a ChatContactEvent. The title is renamed only when the event's imid matches this
     * conversation. refreshTarget still runs for any event while a presenter exists, even when the
     * event carries no data or names another contact.
     */
    public void onEvent(ChatContactEvent event) {
        if (presenter != null) {
            MemberInfoParseBean item = event.getMemberInfo();
            if (item != null && item.data != null) {
                String imid = presenter.getImid();
                if (imid != null && imid.equals(item.data.imid)) {
                    // Name precedence is note, then nick, then name. For example, an empty note
                    // with nick "Lily" gives the title "Lily"; an empty note and empty nick fall
                    // back to name.
                    String name = TextUtils.isEmpty(item.data.note) ?
                            (TextUtils.isEmpty(item.data.nick) ? item.data.name : item.data.nick) : item.data.note;
                    chatView.setTitleName(name);
                }
            }
            presenter.refreshTarget();
        }
    }

    @Override
    public ChatModel injectModel() {
        // Model supplied to the base chat screen. It answers lookups for users, client
        // description, row items and menu entries.
        return new ChatModel() {
            @Override
            public ChatUser getChatUser(String imid, boolean isNew) {
                return ChatUserHelper.getInstance().getChatUser(ChattingParentActivity.this, imid, isNew);
            }

            @Override
            public String getClientInfo() {
                // The app name and version name are concatenated with no separator between them.
                String appName = ChattingParentActivity.this.getString(R.string.app_name) + ConfigUtil.getVersionName((Context) ChattingParentActivity.this);
                String sysVersion = Build.VERSION.RELEASE;
                String model = Build.MODEL;
                // Produces "Android 家长版 " followed by the app name and version, then "系统" with the
                // OS release, then the device model. For example, release "9" and model "X1" end
                // the string with "系统9 X1".
                return String.format("Android 家长版 %s 系统%s %s", appName, sysVersion, model);
            }

            @Override
            public String getExtraInfo() {
                // No extra info is supplied for this app variant.
                return null;
            }

            @Override
            public ChatUser getUserByMessage(EMMessage msg) {
                // Both kefu lookups are delegated to KefuHelper, so customer-service users are
                // resolved outside this class.
                return KefuHelper.getInstance().getKefuUser(ChattingParentActivity.this, msg);
            }

            @Override
            public boolean isKefu(String id) {
                return KefuHelper.getInstance().isKefu(id);
            }

            @Override
            public TreeItem createGagItem(EMMessage message) {
                // Row items for gag notices and QR messages are the inner holder classes defined
                // below.
                return new GagTipHolder(message);
            }

            @Override
            public TreeItem createMpQrItem(EMMessage message) {
                return new MpQrHolder(message);
            }

            @Override
            public void requestUserInfo(String imid, ReplyCallback<ChatUser> callback) {
                // Fetches the peer's profile by imid without a loading indicator. On success it
                // resolves a ChatUser and passes it to the callback; on failure it passes a
                // message instead.
                RequestParams rp = new RequestParams();
                rp.setShowLoading(false);
                rp.put("imid", imid);

                HttpManager.getInstance().request(com.ralvodor.R.string.parent_member_imid, rp, new HttpCallback2() {

                    @Override
                    public void onSuccess(int tag, String result) {
                        // memberImidBean is replaced even when parsing returns null, so a failed
                        // parse clears earlier data.
                        MemberImidParseBean bean = JsonUtil.fromJson(result, MemberImidParseBean.class);
                        memberImidBean = bean;

                        if (bean != null) {
                            isTeacher = bean.isTeacher();

                            // There are three paths. An existing local row gets its nick and icon
                            // updated and is saved. With no row, the bean's user gets the imid as
                            // its huanxin id and is saved. With no DAO, the bean's user is
                            // returned unsaved and without the huanxin id set.
                            ChatUserDao dao = ChatLoginHelper.getChatUserDao(getApplicationContext());

                            ChatUser me = null;
                            if (dao != null) {
                                me = dao.findByImid(imid);
                                if (me != null) {
                                    me.setNick(bean.name);
                                    me.setHeadIcon(bean.photo);
                                    dao.save(me);
                                } else {
                                    me = bean.getUserBean();
                                    me.setHuanxinId(imid);
                                    dao.save(me);
                                }
                            } else {
                                me = bean.getUserBean();
                            }

                            callback.onSuccess(me);
                        } else {
                            // A body that does not parse is reported as a failure with the tag
                            // from the request, not as success with null.
                            callback.onFailure(tag, "user info parse failed");
                        }

                    }

                    @Override
                    public void onFailure(int tag, Throwable cause) {
                        // String.valueOf turns a null cause into the text "null" rather than
                        // throwing.
                        callback.onFailure(tag, String.valueOf(cause));
                    }
                });
            }

            // Does nothing; the given callback is never invoked.
            @Override
            public void loadInfo(String id, HttpCallback callback) {
            }

            @Override
            public List<ChatMenuItem> getMenuItems() {
                // The leave item is offered only in one-to-one chats that are not customer-service
                // chats; otherwise the list comes back empty.
                List<ChatMenuItem> menus = new ArrayList<>();
                if (presenter.isSingleChat() && !presenter.isKefuChat()) {
                    ChatMenuItem send_offday = new ChatMenuItem(ChattingParentActivity.this.getString(R.string.ask_for_leave));
                    // The item is marked visible, with type 1, the leave icon and a click handler
                    // that checks eligibility first.
                    send_offday.setShow(true)
                            .setIconRes(R.drawable.im_chat_leave)
                            .setType(1)
                            .setOnItemClickListener(new TreeItem.OnItemClickListener() {
                                @Override
                                public void onItemClick() {
                                    ChattingParentActivity activity = ChattingParentActivity.this;
                                    // Checks run in order. A peer that is not a teacher stops
                                    // first; an empty baby check-in class list stops second; only
                                    // after both pass is the event tracked and the leave page
                                    // opened.
                                    if (activity.isTeacher == false) {
                                        ToastUtil.show(activity, "对方不是老师，无法发起请假");
                                    } else if (FastClickUtil.isEmpty(MapConfig.babyCheckinClassList)) {
                                        ToastUtil.show(activity, "你还没关联宝宝，无法发起请假");
                                    } else {
                                        // 点击申请请假
                                        EventTracker.trackEvent(getApplicationContext(), R.string.event_clickapplyforvacate);

                                        String imid = presenter.getImid();
                                        // The URL template comes from the "leave_send_url"
                                        // manifest meta-data. Its first placeholder receives 1 and
                                        // its second the peer imid.
                                        String url = ConfigUtil.getMetaData(activity, "leave_send_url");
                                        url = String.format(url, 1, imid);
                                        UrlRouter.open(activity, url);
                                    }
                                }
                            });
                    menus.add(send_offday);
                }
                return menus;
            }
        };
    }

    @Override
    public ChatBehavior injectBehavior() {
        // Behaviour hooks the base chat screen calls around sending, receiving and navigation.
        return new ChatBehavior() {
            @Override
            public boolean interceptSend(EMMessage emMessage, String msg) {
                // Returns true only when the outgoing text contains a gag keyword and the keyword
                // mode is "2". In any other mode the match is recorded and reported, but false is
                // returned.
                String kw = ChatGagManager.getInstance().findKeyword(msg);
                if (!TextUtils.isEmpty(kw)) {
                    boolean result = TextUtils.equals("2", ChatGagManager.getInstance().getKeywordMode());
                    ChatGagManager.getInstance().setMatchedContent(msg);
                    submitKeywords(msg, kw);
                    return result;
                } else if (!TextUtils.isEmpty(ChatGagManager.getInstance().getMatchedContent())) {
                    ChatGagManager.getInstance().setMatchedContent("");
                }
                return false;
            }

            @Override
            public boolean checkReceived(EMMessage message) {
                // Only text messages are checked. A received text containing a keyword is reported
                // and yields true; every other message yields false.
                if (message.getType() == EMMessage.Type.TXT) {
                    String content = ((TextMessageBody) message.getBody()).getMessage();
                    String kw = ChatGagManager.getInstance().findKeyword(content);
                    if (!TextUtils.isEmpty(kw)) {
                        submitKeywords(content, kw);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public List<Integer> getMenuIds() {
                // No extra menu ids are contributed, and the three message callbacks below are
                // left empty.
                return new ArrayList<>();
            }

            @Override
            public void onTextMessage(TextMessageBody txtBody, String type) {
            }

            @Override
            public void onVoiceMessage(VoiceMessageBody voiceBody) {
            }

            @Override
            public void onImageMessage(ImageMessageBody imgBody) {
            }

            @Override
            public void forward(EMMessage message) {
                // Opens the forward picker with the message id; 1116 is the request code the
                // result returns under.
                IntentUtil.startActivityForResult(ChattingParentActivity.this,
                        new Intent(ChattingParentActivity.this, ChattingForwardAty.class)
                                .putExtra("INTENT_MESSAGE_ID", message.getMsgId()), 1116);
            }

            @Override
            public void openChatMore(String targetId, String imid, String type, String userName, String iconUrl) {
                // Opens the chat settings screen with the target, display name, icon, imid and
                // chat type. Request code 888 is shared with openUserInfo.
                Intent i = new Intent();
                i.setClass(ChattingParentActivity.this, ChattingMoreActivity.class);
                i.putExtra("targetid", targetId);
                i.putExtra("showIconUrl", iconUrl);
                i.putExtra("showName", userName);
                i.putExtra("hxUsername", imid);
                // Null until requestUserInfo has parsed a response, so the settings screen may
                // receive no member info.
                i.putExtra("MemberInfoParseBean", memberImidBean == null ? null : memberImidBean.toMemberInfo());
                i.putExtra("intent_mtype", type);
                startActivityForResult(i, 888);
            }

            @Override
            public void openUserInfo(String targetId, String imid, String userName, String iconUrl, String type) {
                Intent intent = new Intent();
                intent.putExtra("targetid", targetId);
                intent.putExtra("showIconUrl", iconUrl);
                intent.putExtra("showName", userName);
                intent.putExtra("intent_imid", imid);
                intent.putExtra("intent_mtype", type);

                Bundle bundle = new Bundle();
                // The target id is parsed as a long with 0L passed as the fallback. The bundle
                // extras are merged into the same intent after the string extras.
                bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(targetId, 0L));
                bundle.putString("INTENT_USER_NAME", userName);
                intent.putExtras(bundle);
                IntentHelper.prepareUserIntent(ChattingParentActivity.this, intent);
                IntentUtil.startActivityForResult(ChattingParentActivity.this, intent, 888);
            }

            @Override
            public void showBigImages(ArrayList<ImageShowBean> chatpics, int position) {
                IntentUtil.startActivity(ChattingParentActivity.this, new Intent(ChattingParentActivity.this, BigImageActivity.class)
                        .putParcelableArrayListExtra("chatpics", chatpics)
                        .putExtra("position", position)
                        .putExtra("fromChat", true));
                // Logs the tapped position and the picture list after launching the viewer.
                LogUtil.info("查看图片，postion=" + position + ", chatpics=" + chatpics);
            }

            // Reports a keyword match with the keyword mode, the matched keyword, the full text
            // and the target id. The report is skipped when the target id is empty. The response
            // is ignored through a plain HttpCallback2.
            private void submitKeywords(String content, String kw) {
                String mid = presenter.getTargetId();
                if (!TextUtils.isEmpty(mid)) {
                    RequestParams rp = new RequestParams(false);
                    rp.setShowLoading(false);
                    rp.put("match_type", ChatGagManager.getInstance().getKeywordMode());
                    rp.put("match_keywords", kw);
                    rp.put("content", content);
                    rp.put("targetid", mid);
                    HttpManager.getInstance().request(com.ralvodor.R.string.parent_keywordsubmit, rp, new HttpCallback2());
                }
            }
        };
    }

    /**
     * Row for QR-style messages. The constructor loads cached button replies. bindView parses the
     * message's "qr" attribute once into qrBean, then draws a header and either the action buttons
     * or the user's saved reply. A button tap posts an event; a reply from the server is saved to
     * the cache and the cached list is reloaded.
     */
    @Deprecated
    private class MpQrHolder extends BaseMsgHolder {

        public MpQrHolder(EMMessage msg) {
            super(msg);
            // Loads the cached replies at construction so btnList is ready before the first bind.
            queryDbButtons();
        }

        @Override
        public int getLayoutId() {
            return R.layout.bm_chatting_liaoliao_item_mp_qr;
        }

        @Override
        public void bindView(TreeViewHolder holder) {
            final Context context = holder.getContext();
            View v = holder.rootView;
            // View fields are looked up again on every bind from the holder passed in, so they
            // always point at the views of the row being drawn.
            tvTime = (TextView) v.findViewById(com.ralvodor.R.id.tv_time);
            ivHeader = (ImageView) v.findViewById(com.ralvodor.R.id.iv);
            tvMsgHeader = (TextView) v.findViewById(com.ralvodor.R.id.tv);
            lyCard = (LinearLayout) v.findViewById(com.ralvodor.R.id.ly_card);
            ivCard = (CircleImageView) v.findViewById(com.ralvodor.R.id.iv_card);
            tvBig = (TextView) v.findViewById(com.ralvodor.R.id.tv_big);
            tvSmall = (TextView) v.findViewById(com.ralvodor.R.id.tv_small);
            lineView = v.findViewById(com.ralvodor.R.id.line);
            lySecondParent = (LinearLayout) v.findViewById(com.ralvodor.R.id.ly_second_parent);
            lyContent = (LinearLayout) v.findViewById(com.ralvodor.R.id.ly_content);
            tvContent = (TextView) v.findViewById(com.ralvodor.R.id.tv_content);
            lyParent = (LinearLayout) v.findViewById(com.ralvodor.R.id.ly_parent);

            lyButtons = (LinearLayout) v.findViewById(R.id.ly_button);
            tvMyMsg = (TextView) v.findViewById(R.id.tv_msg);

            // The JSON is parsed only while qrBean is null. An empty attribute or a failed parse
            // leaves it null, and parsing is retried on the next bind.
            if (qrBean == null) {
                String msgJson = MessageAttrHelper.getStringAttribute((EMMessage) getData(), "qr");
                if (!TextUtils.isEmpty(msgJson)) {
                    qrBean = JsonUtil.fromJson(msgJson, MpQrBean.class);
                }
            }

            if (qrBean == null) {
                return;
            }

            // Any exception while binding is printed and swallowed, so one bad message cannot
            // abort list rendering.
            try {
                bindQr(context, (EMMessage) getData(), qrBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void bindQr(Context context, EMMessage msg, MpQrBean bean) {
            if (bean == null) {
                return;
            }
            bindHeader(context, msg, bean.head_image, bean.head_text, bean.head_card); // 头部信息
            bindButtons(context, msg, bean); // 按钮区域
        }

        private void setTime(EMMessage msg, TextView tvTime) {
            // The timestamp is always made visible, whatever header type follows.
            tvTime.setText(DateUtils.getTimestampString(new Date(msg.getMsgTime())));
            tvTime.setVisibility(View.VISIBLE);
        }

        /**
         * Header type used when image, text and card are all present. 2 selects the card layout.
         */
        private int cardStyle = 2;  // 卡片全部显示类型
        private List<MpQrBtnBean> btnList = null;

        private void queryDbButtons() {
            // Snapshot of saved replies from MessageDbCache. It is reloaded after a successful
            // button reply.
            btnList = MessageDbCache.getInstance().getMpQrButtons();
        }

        private void bindHeader(Context context, EMMessage msg, String headerImage, String headerText, MpMbBean.HeadCard headerCard) {
            // 显示时间
            setTime(msg, tvTime);

            // Priority is image, then text, then card. For example, image plus text without a card
            // gives 0 (image). All three together give cardStyle, which is 2 (card). None of them
            // leaves -1, so no header part is shown.
            int showType = -1;  // 0 图片 1 文字 2 卡片
            boolean hasImage = !TextUtils.isEmpty(headerImage);
            boolean hasText = !TextUtils.isEmpty(headerText);
            boolean hasCard = headerCard != null;
            if (hasImage) {
                showType = 0;
            } else if (hasText) {
                showType = 1;
            } else if (hasCard) {
                showType = 2;
            }

            if (hasImage && hasText && hasCard) {
                showType = cardStyle;
            }

            // All header parts are hidden first, so parts shown by an earlier bind of the same
            // views do not remain visible beside the chosen one.
            resetViews(); // 重置视图

            // 非按钮的头部点击颜色
            lyParent.setBackgroundResource(com.ralvodor.R.drawable.selector_bg_mp_white_gray);

            switch (showType) {
                case 1:
                    tvMsgHeader.setVisibility(View.VISIBLE);
                    // A text header hides the divider line.
                    lineView.setVisibility(View.GONE);
                    tvMsgHeader.setText(headerText);
                    break;
                case 0: //图片
                    ivHeader.setVisibility(View.VISIBLE);
                    int margin = context.getResources().getDimensionPixelSize(com.ralvodor.R.dimen.padding_20);
                    // The image spans the screen width minus a padding_20 margin on each side.
                    // Height keeps a 540:200 ratio in integer math; for example, a width of 1000
                    // gives 200000 / 540 = 370.
                    int width = DensityUtil.getScreenWidth(context) - 2 * margin;
                    int height = width * 200 / 540;
                    ivHeader.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    ivHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.displayImage(context, headerImage, ivHeader);
                    break;
                case 2: //卡片
                    // Cards get their own bordered background in place of the default.
                    lyParent.setBackgroundResource(com.ralvodor.R.drawable.selector_bg_mp_orangecorner_gray);

                    lyCard.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    lyContent.setVisibility(View.VISIBLE);
                    MpMbBean.HeadCard card = headerCard;
                    String cardImage = card.image;
                    String cardTitle = card.text1;
                    String cardDesc = card.text2;
                    // Each card part is set only when its value is non-empty.
                    if (!TextUtils.isEmpty(cardImage)) {
                        ImageLoader.displayImage(context, cardImage, ivCard);
                    }
                    if (!TextUtils.isEmpty(cardTitle)) {
                        tvBig.setText(cardTitle);
                    }
                    if (!TextUtils.isEmpty(cardDesc)) {
                        tvSmall.setText(cardDesc);
                    }
                    break;
                default:
                    break;
            }
        }

        public void resetViews() {
            ivHeader.setVisibility(View.GONE);
            tvMsgHeader.setVisibility(View.GONE);
            lyCard.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        TextView tvTime;
        ImageView ivHeader;
        TextView tvMsgHeader;
        LinearLayout lyCard;
        CircleImageView ivCard;
        TextView tvBig;
        TextView tvSmall;
        View lineView;
        LinearLayout lyParent;


        LinearLayout lySecondParent;
        LinearLayout lyContent;
        TextView tvContent;

        MpQrBean qrBean;
        LinearLayout lyButtons;
        TextView tvMyMsg;

        /**
         * -1 and -2 are LinearLayout's MATCH_PARENT and WRAP_CONTENT. Buttons fill the width at
         * natural height. Each spacer is full width and 20 pixels tall. Both params objects are
         * shared by every view added.
         */
        private LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(-1, -2);
        private LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(-1, 20);

        private void bindButtons(Context context, EMMessage msg, MpQrBean bean) {
            MpQrBean.QrData data = bean.data;
            String content = data.content;
            final String etype = data.etype;
            final String eid = data.eid;
            if (!TextUtils.isEmpty(content)) {
                // Literal backslash-n sequences in the payload become real line breaks; for
                // example, the text a\nb shows on two lines.
                content = content.replace("\\n", "\n");
                tvContent.setText(content);
            }

            // 通过msgid匹配是否有我的回应
            String obtainedText = "";
            // The reply is found by this message's id. The first cached entry with the same id
            // wins.
            String obtainedMsgId = msg.getMsgId();
            if (btnList != null && btnList.size() > 0 && !TextUtils.isEmpty(obtainedMsgId)) {
                for (MpQrBtnBean btnBean : btnList) {
                    if (obtainedMsgId.equals(btnBean.getMsgId())) {
                        obtainedText = btnBean.getMyMsg();
                        break;
                    }
                }
            }
            // Both areas are hidden first, then exactly one may be shown: the saved reply text or
            // the buttons.
            tvMyMsg.setVisibility(View.GONE);
            lyButtons.setVisibility(View.GONE);

            // 显示我的回应
            if (!TextUtils.isEmpty(obtainedText)) {
                tvMyMsg.setVisibility(View.VISIBLE);
                tvMyMsg.setText(obtainedText);
            }
            // 显示按钮
            else {
                // Each event entry is a string array with the event code at index 0 and the button
                // label at index 1. A null or empty list shows nothing.
                List<String[]> btns = data.events;
                if (btns == null || btns.size() == 0) {
                    return;
                }

                lyButtons.setVisibility(View.VISIBLE);
                // Old buttons are removed so rebinding does not append duplicates.
                lyButtons.removeAllViews();
                int id = 1;
                for (String[] aBtn : btns) {
                    final String event = aBtn[0];
                    final String text = aBtn[1];
                    if (TextUtils.isEmpty(event) || TextUtils.isEmpty(text)) {
                        continue;
                    }
                    Button btn = new Button(context);
                    // Ids start at 2001 and the counter advances only for buttons actually added.
                    // For example, valid, skipped, valid entries get 2001 and 2002.
                    btn.setId(id + 2000);
                    btn.setText(text);
                    btn.setTextColor(context.getResources().getColor(com.ralvodor.R.color.white));
                    btn.setTextSize(15);
                    btn.setBackgroundResource(com.ralvodor.R.drawable.selector_btn_login);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click posts the tapped event code together with the message's
                            // eid, etype and message id.
                            postEvent(event, eid, etype, obtainedMsgId);
                        }

                        private void postEvent(final String event, final String eid, final String etype, final String msgid) {
                            RequestParams rp = new RequestParams();
                            // Caching is turned off so every tap reaches the server.
                            rp.setUseCache(false);
                            rp.put("event", event);
                            rp.put("eid", eid);
                            rp.put("etype", etype);
                            rp.put("msgid", msgid);
                            HttpManager.getInstance().request(com.ralvodor.R.string.im_msg_event, rp, new HttpCallback2() {

                                @Override
                                public void onSuccess(int tag, String json) {
                                    switch (tag) {
                                        case com.ralvodor.R.string.im_msg_event:
                                            ImMsgEventParseBean bean = JsonUtil.fromJson(json, ImMsgEventParseBean.class);
                                            // A body that does not parse counts as error -1. Any
                                            // non-zero code goes to HttpErrorHandler, yet a parsed
                                            // reply is still processed below.
                                            int errno = bean == null ? -1 : bean.errcode;
                                            String errmsg = bean == null ? null : bean.errmsg;
                                            // 错误码处理
                                            if (errno != 0) {
                                                HttpErrorHandler.handle(context, errno, errmsg);
                                            }
                                            // 成功显示回应的信息
                                            if (bean != null) {
                                                String msg = bean.msg;
                                                String msgid = bean.msgid;
                                                // Only a reply carrying both text and a message id
                                                // is kept. It is saved under the returned id and
                                                // btnList is reloaded, so rows bound for that id
                                                // then show the reply instead of buttons.
                                                if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msgid)) {
                                                    adapter.notifyDataChanged();

                                                    MpQrBtnBean newBean = new MpQrBtnBean();
                                                    newBean.setMsgId(msgid);
                                                    newBean.setMyMsg(msg);
                                                    MessageDbCache.getInstance().saveMpQrButton(newBean);
                                                    queryDbButtons();
                                                }
                                            }
                                            break;
                                    }
                                }
                            });
                        }
                    });

                    // Each button is followed by a toolbar-coloured spacer view.
                    View line = new View(context);
                    line.setBackgroundColor(context.getResources().getColor(R.color.toolbar_normal));

                    lyButtons.addView(btn, wrapParams);
                    lyButtons.addView(line, spacerParams);
                    id++;
                }
            }

        }

    } // MpQrHolder

    /**
     * Row telling the user they are gagged. The text depends on the gag days, and two coloured
     * ranges of it are clickable.
     */
    class GagTipHolder extends TreeItem<EMMessage> {
        TextView gagText;

        public GagTipHolder(EMMessage msg) {
            super(msg);
        }

        @Override
        public int getLayoutId() {
            return R.layout.bm_chatting_item_gag;
        }

        @Override
        public void bindView(TreeViewHolder holder) {
            gagText = (TextView) holder.rootView.findViewById(R.id.tv_gag);
            Context context = holder.getContext();
            // One fixed colour is used for both clickable ranges.
            int color = Color.parseColor("#5b729a");

            // A gag-days value of "0" selects chatgag_msg2. Any other value is formatted into
            // chatgag_msg1.
            String message = TextUtils.equals("0", ChatGagManager.getInstance().getGagDays())
                    ? context.getString(R.string.chatgag_msg2)
                    : String.format(context.getString(R.string.chatgag_msg1), ChatGagManager.getInstance().getGagDays());
            SpannableString ss = new SpannableString(message);
            // Character offsets are fixed, so they depend on the resource wording. Characters 7 to
            // 16 open the CHAT_GAG_URL page; the last four characters open feedback.
            ss.setSpan(new ForegroundColorSpan(color), 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(color), message.length() - 4, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new LinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target page comes from the CHAT_GAG_URL manifest meta-data.
                    UrlRouter.open(context, ConfigUtil.getMetaData(context, "CHAT_GAG_URL"));
                }
            }, 3), 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new LinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feedback screen is opened with isChatGag set to true.
                    Intent intent = new Intent(context, FeedbackAty.class);
                    intent.putExtra("isChatGag", true);
                    context.startActivity(intent);
                }
            }, 3), message.length() - 4, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (gagText != null) {
                // LinkMovementMethod makes the text view pass taps on its text to the clickable
                // spans.
                gagText.setMovementMethod(LinkMovementMethod.getInstance());
                gagText.setText(ss);
            }
        }
    }
}
