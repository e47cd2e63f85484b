/*
 * Lets the user accept or refuse a family request by choosing which role they hold toward a baby.
 * processBiz reads the parcelable "msgBean" extra, fills in the reason text and asks for the
 * baby's info. The reply shows the baby's photo and name and hides the role buttons that existing
 * parents already hold. A role tap stores a number from 1 to 7 in selectedTitle and recolours the
 * buttons through updateSelection. Confirm or refuse then goes to sendApply or sendAgreeInvite
 * depending on subType. One RequestCallback serves all three requests and tells them apart by
 * resId; a success code posts events, records the message in SharedPrefs and closes the screen.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FamilyChangedEvent;
import com.ralvodor.event.FamilyMessageAgreedEvent;
import com.ralvodor.event.FamilyMessageInvalidEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.FamilyMessageItemParseBean;
import com.ralvodor.parseBean.FamilySelectBabyInfoParseBean;
import com.ralvodor.parseBean.FamilySelectParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.ImageOptionsFactory;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.RoundButton;
import com.imageloader.DisplayConfig;
import com.imageloader.ImageLoader2;

import base.app.util.SharedPrefs;

import java.util.ArrayList;

public class FamilySelectorActivity extends FrameBaseActivity {
    /**
     * Copied from messageBean in processBiz; stays 0 when the intent carries no message.
     */
    public int babyId;
    /**
     * Filled only by showBabyInfo from the baby-info reply.
     */
    public String babyName = "";
    public String babyPhoto = "";
    /**
     * Role numbers (1 to 7, same scale as selectedTitle) already held by the baby's parents; it is
     * rebuilt on each baby-info reply and drives updateButtonVisibility.
     */
    public ArrayList<Integer> parentTitle = new ArrayList<>();
    public int resCode = 111;
    /**
     * Disabled while an accept or refuse request is in flight, and re-enabled by both outcomes of
     * RequestCallback.
     */
    private Button confirmButton;
    private DisplayConfig imageDisplayOptions;
    private View backButtonView;
    /**
     * A single instance handles the baby-info, apply and invite requests, so every branch of it
     * must switch on resId.
     */
    private RequestCallback requestCallback = new RequestCallback();
    /**
     * Zero means no role has been chosen yet, and both submit methods refuse to send an acceptance
     * while it is zero; a refusal needs none.
     */
    private int selectedTitle;//当前选中角色
    RoundButton fatherButton;
    RoundButton motherButton;
    RoundButton paternalGrandmotherButton;
    RoundButton maternalGrandmotherButton;
    RoundButton maternalGrandfatherButton;
    RoundButton paternalGrandfatherButton;
    RoundButton otherButton;
    /**
     * Selection state is never stored per button: onClick reads it back by comparing a button's
     * background with this colour, so it must differ from unselectedBackgroundColor.
     */
    int selectedBackgroundColor;
    int unselectedBackgroundColor;
    int selectedTextColor;
    int unselectedTextColor;
    RoundedCornerImageView babyPhotoView;
    TextView babyNameView;
    TextView reasonView;
    private TextView titleView;
    ImageLoader2 imageLoader;
    /**
     * Null when the intent has no "msgBean" extra. In that case nothing is requested and the
     * confirm and refuse taps do nothing.
     */
    private FamilyMessageItemParseBean messageBean;

    /**
     * Called by the base onCreate before findViewById, and goes through the base setContentView
     * override that records rootView.
     */
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_family_selector_identity);
    }

    /**
     * Runs right after loadLayout, so every id must exist in that layout and each cast must match
     * the declared view type.
     */
    @Override
    protected void findViewById() {
        fatherButton = (RoundButton) findViewById(R.id.family_selector_bt_father);
        motherButton = (RoundButton) findViewById(R.id.family_selector_bt_mother);
        paternalGrandmotherButton = (RoundButton) findViewById(R.id.family_selector_bt_gmother);
        maternalGrandmotherButton = (RoundButton) findViewById(R.id.family_selector_bt_wgmother);
        maternalGrandfatherButton = (RoundButton) findViewById(R.id.family_selector_bt_wgfather);
        paternalGrandfatherButton = (RoundButton) findViewById(R.id.family_selector_bt_gfather);
        otherButton = (RoundButton) findViewById(R.id.family_selector_bt_other);
        babyPhotoView = (RoundedCornerImageView) findViewById(R.id.family_selector_iv_icon);
        babyNameView = (TextView) findViewById(R.id.family_selector_tv_name);
        reasonView = (TextView) findViewById(R.id.family_selector_tv_reason);
        backButtonView = (View) findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        confirmButton = (Button) findViewById(R.id.right_btn);
    }

    /**
     * The activity itself is the listener, so every tap lands in onClick. The refuse button is
     * looked up inline because no field keeps it.
     */
    @Override
    protected void setListener() {
        confirmButton.setOnClickListener(this);
        backButtonView.setOnClickListener(this);
        fatherButton.setOnClickListener(this);
        motherButton.setOnClickListener(this);
        paternalGrandmotherButton.setOnClickListener(this);
        paternalGrandfatherButton.setOnClickListener(this);
        maternalGrandmotherButton.setOnClickListener(this);
        maternalGrandfatherButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        findViewById(R.id.family_selector_bt_refuse).setOnClickListener(this);
    }

    /**
     * Last step of the base onCreate, after views and listeners are in place.
     */
    @Override
    protected void processBiz() {
        imageLoader = ImageLoader2.getInstance();
        imageDisplayOptions = ImageOptionsFactory.getDefaultOptions();
        Intent intent = getIntent();
        messageBean = intent.getParcelableExtra("msgBean");
        // The colours are loaded here, before any tap can reach onClick, because onClick and
        // updateSelection compare against them.
        selectedBackgroundColor = getResources().getColor(R.color.base_green);
        unselectedBackgroundColor = getResources().getColor(R.color.toolbar_selected);
        selectedTextColor = getResources().getColor(R.color.white);
        unselectedTextColor = getResources().getColor(R.color.family_textselect);

        confirmButton.setVisibility(View.VISIBLE);
        backButtonView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.family_title_select);
        confirmButton.setText(R.string.btn_ok);
        // Everything that needs the message is inside this check, which keeps requestBabyInfo and
        // the reason text from reading a null bean.
        if (messageBean != null) {
            // The request reads messageBean.babyId directly, so sending it before babyId is
            // assigned makes no difference.
            requestBabyInfo();
            babyId = messageBean.babyId;
            String reason;
            // With subType 1 the reason names the member from the message; otherwise it uses the
            // family_baby_me string. Both fill the same family_baby_identity format.
            if (messageBean.subType == 1) {
                reason = String.format(getString(R.string.family_baby_identity), messageBean.memberName);
            } else {
                reason = String.format(getString(R.string.family_baby_identity), getString(R.string.family_baby_me));
            }
            reasonView.setText(reason);
        }
    }

    /**
     * The base onResume calls refresh() on every resume. It is empty here, so returning to this
     * screen reloads nothing.
     */
    @Override
    public void refresh(Object... params) {

    }

    /**
     * Role buttons map to numbers as father 1, mother 2, paternalGrandfather 3,
     * paternalGrandmother 4, maternalGrandfather 5, maternalGrandmother 6, other 7.
     * updateButtonVisibility uses the same numbers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_selector_bt_father:
                // The number is stored before the early return, so tapping the already-selected
                // button keeps the same value. For example, tapping mother twice leaves
                // selectedTitle at 2 and recolours only once.
                selectedTitle = 1;
                // A button already painted with the selected background needs no repaint.
                if (fatherButton.getBackgroundColor() == selectedBackgroundColor) {
                    return;
                }
                updateSelection(fatherButton, false);
                break;
            case R.id.family_selector_bt_mother:
                selectedTitle = 2;
                if (motherButton.getBackgroundColor() == selectedBackgroundColor) {
                    return;
                }
                updateSelection(motherButton, false);
                break;
            case R.id.family_selector_bt_gfather:
                selectedTitle = 3;
                if (paternalGrandfatherButton.getBackgroundColor() == selectedBackgroundColor) {
                    return;
                }
                updateSelection(paternalGrandfatherButton, false);
                break;
            case R.id.family_selector_bt_gmother:
                selectedTitle = 4;
                if (paternalGrandmotherButton.getBackgroundColor() == selectedBackgroundColor) {
                    return;
                }
                updateSelection(paternalGrandmotherButton, false);
                break;
            case R.id.family_selector_bt_wgfather:
                selectedTitle = 5;
                if (maternalGrandfatherButton.getBackgroundColor() == selectedBackgroundColor) {
                    return;
                }
                updateSelection(maternalGrandfatherButton, false);
                break;
            case R.id.family_selector_bt_wgmother:
                selectedTitle = 6;
                if (maternalGrandmotherButton.getBackgroundColor() == selectedBackgroundColor) {
                    return;
                }
                updateSelection(maternalGrandmotherButton, false);
                break;
            case R.id.family_selector_bt_other:
                selectedTitle = 7;
                if (otherButton.getBackgroundColor() == selectedBackgroundColor) {
                    return;
                }
                updateSelection(otherButton, false);
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
            case R.id.family_selector_bt_refuse:
                // subType picks the endpoint: 1 answers an apply by applyId, anything else answers
                // an invite by inviteId; confirm accepts, refuse refuses. With no messageBean the
                // tap is ignored.
                if (messageBean != null) {
                    if (messageBean.subType == 1) {
                        sendApply(messageBean.applyId, v.getId() == R.id.right_btn);
                    } else {
                        sendAgreeInvite(messageBean.inviteId, v.getId() == R.id.right_btn);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理家长申请
     */
    private void sendApply(int applyId, boolean pass) {
        // Accepting without a chosen role only shows a toast, and the button stays enabled.
        if (pass && selectedTitle == 0) {
            ToastUtil.show(this, R.string.family_select_identity);
        } else {
            confirmButton.setEnabled(false);
            RequestParams params = new RequestParams();
            params.setUseCache(false);
            params.setShowLoading(this, true);
            params.put("applyId", applyId);
            params.put("pass", pass);
            params.put("title", selectedTitle);
            HttpManager.getInstance().request(R.string.parent_family_inform_apply, params, requestCallback);
        }
    }

    /**
     * Same flow as sendApply, but it answers an invite by inviteId and sends the decision under
     * "agree" instead of "pass". On a refusal the title is still sent and may be 0.
     */
    void sendAgreeInvite(int inviteId, boolean pass) {
        if (pass && selectedTitle == 0) {
            ToastUtil.show(this, R.string.family_select_identity);
        } else {
            // Blocks repeat confirm taps until RequestCallback re-enables the button. The refuse
            // button is not disabled.
            confirmButton.setEnabled(false);
            RequestParams params = new RequestParams();
            params.setUseCache(false);
            params.setShowLoading(this, true);
            params.put("inviteId", inviteId);
            params.put("agree", pass);
            params.put("title", selectedTitle);
            HttpManager.getInstance().request(R.string.parent_family_inform_agree, params, requestCallback);
        }
    }

    /**
     * Needs a non-null messageBean; processBiz only calls it inside its null check.
     */
    void requestBabyInfo() {
        RequestParams params = new RequestParams();
        params.setUseCache(false);
        params.setShowLoading(this, true);
        params.put("babyId", messageBean.babyId);
        HttpManager.getInstance().request(R.string.parent_family_babyinfo, params, requestCallback);
    }

    /**
     * A null reply or a missing baby leaves the name, photo and buttons untouched.
     */
    void showBabyInfo(FamilySelectParseBean parseBean) {
        if (parseBean != null && parseBean.baby != null) {
            babyName = parseBean.baby.name;
            babyPhoto = parseBean.baby.photo;
            // The image load is skipped for an empty photo URL, so the view keeps whatever the
            // layout shows.
            if (!TextUtils.isEmpty(parseBean.baby.photo)) {
                imageLoader.displayImage(parseBean.baby.photo, babyPhotoView, imageDisplayOptions);
            }
            babyNameView.setText(parseBean.baby.name);
            showParentRoles(parseBean.baby);
        }
    }

    /**
     * When parents is null, both parentTitle and the button visibility are left as they were.
     */
    private void showParentRoles(FamilySelectBabyInfoParseBean bean) {
        if (bean.parents != null) {
            int parentNum = bean.parents.size();
            // Cleared first so that a repeated reply replaces the list instead of adding to it.
            parentTitle.clear();
            for (int l = 0; l < parentNum; l++) {
                int title1 = bean.parents.get(l).title;
                parentTitle.add(title1);
            }
            updateButtonVisibility();
        }
    }

    /**
     * All seven buttons are made visible first, so that a role freed since the last reply shows
     * again. After that, each number in parentTitle hides its button, and numbers outside 1 to 7
     * are ignored. For example, [2, 5] hides mother and maternalGrandfather.
     */
    void updateButtonVisibility() {
        fatherButton.setVisibility(View.VISIBLE);
        motherButton.setVisibility(View.VISIBLE);
        paternalGrandmotherButton.setVisibility(View.VISIBLE);
        paternalGrandfatherButton.setVisibility(View.VISIBLE);
        maternalGrandmotherButton.setVisibility(View.VISIBLE);
        maternalGrandfatherButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        if (parentTitle.size() > 0) {
            for (int m = 0; m < parentTitle.size(); m++) {
                switch (parentTitle.get(m)) {
                    case 1:
                        fatherButton.setVisibility(View.GONE);
                        break;
                    case 2:
                        motherButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        paternalGrandfatherButton.setVisibility(View.GONE);
                        break;
                    case 4:
                        paternalGrandmotherButton.setVisibility(View.GONE);
                        break;
                    case 5:
                        maternalGrandfatherButton.setVisibility(View.GONE);
                        break;
                    case 6:
                        maternalGrandmotherButton.setVisibility(View.GONE);
                        break;
                    case 7:
                        otherButton.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Only defers to the base class, which unregisters from EventBus and releases dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新选中按钮，将非当前选中设置成未选中状态
     *
     * @param current 当前点击的按钮
     * @param isInit  为 true 时不做任何更改
     */
    private void updateSelection(RoundButton current, boolean isInit) {
        // Each case sets the background and text colour of all seven buttons, so exactly one
        // button ends up selected whatever was selected before. An unknown id changes nothing.
        // onClick always passes isInit as false.
        switch (current.getId()) {
            case R.id.family_selector_bt_father:
                if (!isInit) {
                    fatherButton.setBackgroundColor(selectedBackgroundColor);
                    motherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    otherButton.setBackgroundColor(unselectedBackgroundColor);
                    fatherButton.setTextColor(selectedTextColor);
                    motherButton.setTextColor(unselectedTextColor);
                    paternalGrandmotherButton.setTextColor(unselectedTextColor);
                    paternalGrandfatherButton.setTextColor(unselectedTextColor);
                    maternalGrandmotherButton.setTextColor(unselectedTextColor);
                    maternalGrandfatherButton.setTextColor(unselectedTextColor);
                    otherButton.setTextColor(unselectedTextColor);
                }
                break;
            case R.id.family_selector_bt_mother:
                if (!isInit) {
                    fatherButton.setBackgroundColor(unselectedBackgroundColor);
                    motherButton.setBackgroundColor(selectedBackgroundColor);
                    paternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    otherButton.setBackgroundColor(unselectedBackgroundColor);
                    fatherButton.setTextColor(unselectedTextColor);
                    motherButton.setTextColor(selectedTextColor);
                    paternalGrandmotherButton.setTextColor(unselectedTextColor);
                    paternalGrandfatherButton.setTextColor(unselectedTextColor);
                    maternalGrandmotherButton.setTextColor(unselectedTextColor);
                    maternalGrandfatherButton.setTextColor(unselectedTextColor);
                    otherButton.setTextColor(unselectedTextColor);
                }
                break;
            case R.id.family_selector_bt_gfather:
                if (!isInit) {
                    fatherButton.setBackgroundColor(unselectedBackgroundColor);
                    motherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandfatherButton.setBackgroundColor(selectedBackgroundColor);
                    maternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    otherButton.setBackgroundColor(unselectedBackgroundColor);
                    fatherButton.setTextColor(unselectedTextColor);
                    motherButton.setTextColor(unselectedTextColor);
                    paternalGrandmotherButton.setTextColor(unselectedTextColor);
                    paternalGrandfatherButton.setTextColor(selectedTextColor);
                    maternalGrandmotherButton.setTextColor(unselectedTextColor);
                    maternalGrandfatherButton.setTextColor(unselectedTextColor);
                    otherButton.setTextColor(unselectedTextColor);
                }
                break;
            case R.id.family_selector_bt_gmother:
                if (!isInit) {
                    fatherButton.setBackgroundColor(unselectedBackgroundColor);
                    motherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandmotherButton.setBackgroundColor(selectedBackgroundColor);
                    paternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    otherButton.setBackgroundColor(unselectedBackgroundColor);
                    fatherButton.setTextColor(unselectedTextColor);
                    motherButton.setTextColor(unselectedTextColor);
                    paternalGrandmotherButton.setTextColor(selectedTextColor);
                    paternalGrandfatherButton.setTextColor(unselectedTextColor);
                    maternalGrandmotherButton.setTextColor(unselectedTextColor);
                    maternalGrandfatherButton.setTextColor(unselectedTextColor);
                    otherButton.setTextColor(unselectedTextColor);
                }
                break;
            case R.id.family_selector_bt_wgfather:
                if (!isInit) {
                    fatherButton.setBackgroundColor(unselectedBackgroundColor);
                    motherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandfatherButton.setBackgroundColor(selectedBackgroundColor);
                    otherButton.setBackgroundColor(unselectedBackgroundColor);
                    fatherButton.setTextColor(unselectedTextColor);
                    motherButton.setTextColor(unselectedTextColor);
                    paternalGrandmotherButton.setTextColor(unselectedTextColor);
                    paternalGrandfatherButton.setTextColor(unselectedTextColor);
                    maternalGrandmotherButton.setTextColor(unselectedTextColor);
                    maternalGrandfatherButton.setTextColor(selectedTextColor);
                    otherButton.setTextColor(unselectedTextColor);
                }
                break;
            case R.id.family_selector_bt_wgmother:
                if (!isInit) {
                    fatherButton.setBackgroundColor(unselectedBackgroundColor);
                    motherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandmotherButton.setBackgroundColor(selectedBackgroundColor);
                    maternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    otherButton.setBackgroundColor(unselectedBackgroundColor);
                    fatherButton.setTextColor(unselectedTextColor);
                    motherButton.setTextColor(unselectedTextColor);
                    paternalGrandmotherButton.setTextColor(unselectedTextColor);
                    paternalGrandfatherButton.setTextColor(unselectedTextColor);
                    maternalGrandmotherButton.setTextColor(selectedTextColor);
                    maternalGrandfatherButton.setTextColor(unselectedTextColor);
                    otherButton.setTextColor(unselectedTextColor);
                }
                break;
            case R.id.family_selector_bt_other:
                if (!isInit) {
                    fatherButton.setBackgroundColor(unselectedBackgroundColor);
                    motherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    paternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandmotherButton.setBackgroundColor(unselectedBackgroundColor);
                    maternalGrandfatherButton.setBackgroundColor(unselectedBackgroundColor);
                    otherButton.setBackgroundColor(selectedBackgroundColor);
                    fatherButton.setTextColor(unselectedTextColor);
                    motherButton.setTextColor(unselectedTextColor);
                    paternalGrandmotherButton.setTextColor(unselectedTextColor);
                    paternalGrandfatherButton.setTextColor(unselectedTextColor);
                    maternalGrandmotherButton.setTextColor(unselectedTextColor);
                    maternalGrandfatherButton.setTextColor(unselectedTextColor);
                    otherButton.setTextColor(selectedTextColor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every request this screen sends. It resets the confirm button first and then
     * branches on the resource id that started the request.
     */
    private class RequestCallback extends HttpCallback2 {

        @Override
        public void onFailure(int resId, Throwable error) {
            super.onFailure(resId, error);
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }

        @Override
        public void onSuccess(int resId, String content) {
            super.onSuccess(resId, content);
            // Re-enabled for every reply, including baby-info replies, before any error code is
            // checked.
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
            BaseBean baseBean = JsonUtil.fromJson(content, BaseBean.class);
            // An unparseable body becomes errcode -1. For baby info that shows nothing; for apply
            // or agree it falls through to HttpErrorHandler.
            int errcode = baseBean == null ? -1 : baseBean.errcode;
            String errmsg = baseBean == null ? null : baseBean.errmsg;
            switch (resId) {
                case R.string.parent_family_babyinfo://宝宝信息
                    if (errcode == 0) {
                        FamilySelectParseBean parseBean = JsonUtil.fromJson(content, FamilySelectParseBean.class);
                        showBabyInfo(parseBean);
                    }
                    break;
                case R.string.parent_family_inform_apply:
                case R.string.parent_family_inform_agree://家长申请信息状态接口
                    if (errcode == 0 || errcode == 7004 || errcode == 7011) {
                        //这几个错误码按成功的状态处理
                        SharedPrefs.put("FAMILY_MESSAGE_ITEM_ID" + messageBean.msgId, messageBean.msgId);
                        SharedPrefs.put("FAMILY_MESSAGE_ITEM_ID" + SharedPrefs.getString("openid", "") + messageBean.msgId, 1);
                        // Both events are posted before finish, so listeners see the decision and
                        // the family change while this screen is closing.
                        EventBus.post(new FamilyMessageAgreedEvent(messageBean));

                        EventBus.post(new FamilyChangedEvent());
                        finish();
                    } else if (errcode == 7002 || errcode == 7003 || errcode == 7005 || errcode == 7006
                            || errcode == 7007 || errcode == 7008 || errcode == 7012) {
                        // These codes mark the message as no longer actionable: an invalid event
                        // is posted and the screen closes, but nothing is written to SharedPrefs.
                        EventBus.post(new FamilyMessageInvalidEvent(messageBean));

                        finish();
                    } else {
                        // Any other code, including -1 from an unparseable body, is handed to the
                        // shared handler with the application context, and the screen stays open
                        // for another try.
                        HttpErrorHandler.handle(getApplication(), errcode, errmsg);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
