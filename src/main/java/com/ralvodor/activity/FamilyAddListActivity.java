/*
 * Shows two groups of users who have not yet joined the current family: those in families (the
 * family section) and other users. From a row the user can open a member's profile, or send an
 * invite or a join application. processBiz reads the caller's extras and requests the list. One
 * shared FamilyResponseHandler receives list, invite and apply responses and tells them apart by
 * the request id. The selectedFamilyBaby and selectedBabyItem fields carry the tapped row from the
 * click handler into the confirm dialog's callback, so the request sent matches the dialog text.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.FamilyListAdapter;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FamilyChangedEvent;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.FamilyBaby2ParseBean;
import com.ralvodor.parseBean.FamilyListBabyItemParseBean;
import com.ralvodor.parseBean.FamilyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.LoadingUtil;

import java.util.ArrayList;

/**
 * 未加入家庭的列表<br/>
 */
public class FamilyAddListActivity extends FrameBaseActivity {
    private TextView titleText;

    private Button rightButton;
    private View backButton;

    RefreshListView refreshListView;
    /**
     * Null until the first successful list response, so row and button clicks before then skip the
     * adapter lookups; each new list response replaces it.
     */
    public FamilyListAdapter adapter;
    /**
     * Written by onClick and read later in the confirm callback, so the request uses the selection
     * from the most recent tap.
     */
    FamilyBaby2ParseBean selectedFamilyBaby;
    FamilyListBabyItemParseBean selectedBabyItem;
    private TextView emptyText;
    public ArrayList<String> familyAddList = new ArrayList<String>();


    /**
     * Number of members in the caller's family, 0 when the extra is absent; any value above 1
     * always takes the invite path.
     */
    private int familySize;
    /**
     * Sent as babyId with both the list request and every invite.
     */
    private int familyBabyId;
    /**
     * Sent as the "title" field of invite and apply requests.
     */
    private int selectTitle;
    /**
     * Together with kidId, sent unchanged with every request this screen makes.
     */
    private String classId;
    private String kidId;

    private ImageView loadingImage;

    /**
     * A single handler instance serves all three request types, dispatching on the request's
     * string id.
     */
    private FamilyResponseHandler responseHandler = new FamilyResponseHandler();
    /**
     * The caller's own baby name, used only in the apply dialog's second title part.
     */
    private String babyName = "";


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_family_list);
    }

    @Override
    protected void findViewById() {
        // 头部信息
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        rightButton = (Button) findViewById(R.id.right_btn);

        refreshListView = (RefreshListView) findViewById(R.id.list_family_add);

        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        emptyText = (TextView) findViewById(R.id.no_family_info);
    }

    @Override
    protected void setListener() {
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The list stays hidden behind the loading image until a list response arrives. A failed
        // list request also reveals the list so it can be pulled to refresh.
        LoadingUtil.setLoading(loadingImage, true);
        refreshListView.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // Integer extras fall back to 0 and string extras to null when the caller omits them.
        familySize = intent.getIntExtra("familySize", 0);
        familyBabyId = intent.getIntExtra("familyBabyId", 0);
        selectTitle = intent.getIntExtra("selectTitle", 0);
        classId = intent.getStringExtra("classid");
        kidId = intent.getStringExtra("kid");
        babyName = intent.getStringExtra("babyName");

        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.family_add_other);
        // The first load may be served from cache and does not force a login check;
        // pull-to-refresh later bypasses the cache.
        loadFamilyList(true, false);
    }

    /**
     * 加载家庭成员列表
     */
    private void loadFamilyList(boolean preferCache, boolean forceAutoLogin) {
        RequestParams data = new RequestParams();
        // Both flags are passed straight into RequestParams; HttpManager decides how it honours
        // them.
        data.setUseCache(preferCache);
        data.setCheckLogin(forceAutoLogin);
        data.put("babyId", Integer.valueOf(familyBabyId));
        data.put("classid", classId);
        data.put("kid", kidId);
        // The string resource id doubles as the request code, and arrives as `what` in
        // FamilyResponseHandler.
        HttpManager.getInstance().request(R.string.parent_family_list, data, responseHandler);

    }

    /**
     * 刷新列表
     */
    @Override
    public void refresh(Object... param) {
        // 刷新List的view
        refreshListView.setMyListViewListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Reloading without cache makes a pull always fetch fresh server data, and the
                // response rebuilds the adapter.
                loadFamilyList(false, false);
            }

            // Load-more is disabled in showFamilyList, so this stays empty.
            @Override
            public void onLoadMore() {
                // nothing
            }

        });
    }

    /**
     * OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Rows and add buttons carry their list position as an Integer tag, which both branches
        // unbox.
        switch (v.getId()) {
            case R.id.list_item_rel_family:
                // Item
                if (adapter != null) {
                    int position = (Integer) v.getTag();
                    String memberid = "";
                    // Positions below familyCount belong to the family section; the rest are other
                    // users, e.g. familyCount 3 and position 4 goes to getOtherBabyItem(4).
                    if (position < adapter.familyCount) {
                        selectedFamilyBaby = adapter.getFamilyBaby(position);
                        if (selectedFamilyBaby != null) {
                            memberid = selectedFamilyBaby.memberid;
                        }
                    } else {
                        // 未加入家庭 别人的成员
                        selectedBabyItem = adapter.getOtherBabyItem(position);
                        if (selectedBabyItem != null) {
                            memberid = selectedBabyItem.memberid;
                        }
                    }
                    // The member id travels both as the string "targetid" and as a long under
                    // INTENT_MEMBER_ID, and the intent is passed through
                    // IntentHelper.prepareUserIntent before starting.
                    Intent intent = new Intent();
                    intent.putExtra("targetid", memberid);
                    Bundle bundle = new Bundle();
                    bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(memberid));
                    intent.putExtras(bundle);
                    IntentHelper.prepareUserIntent(this,intent);
                    startActivity(intent);
                }
                break;
            case R.id.list_item_bt_add_family:
                // 加入家庭按钮被点击,弹出确认窗
                String babyNameFamily = "";
                String babyNameAdd = "";
                String title = "";
                String message = "";
                if (adapter != null) {
                    int position = (Integer) v.getTag();
                    // A family-section row sets both selections; an other-user row clears
                    // selectedFamilyBaby, which steers the later checks away from the apply path.
                    if (position < adapter.familyCount) {
                        selectedFamilyBaby = adapter.getFamilyBaby(position);
                        selectedBabyItem = adapter.getFamilyBabyItem(position);
                    }else {
                        selectedFamilyBaby = null;
                        selectedBabyItem = adapter.getOtherBabyItem(position);
                    }
                    // 判断是发送家庭邀请, 还是加入家庭申请
                }

                // Three cases pick the dialog text: our family has more than one member, so
                // invite; otherwise a family-section row whose item has more than one parent, so
                // apply; otherwise invite. For example, familySize 1 and a family row with two
                // parents yields the apply case.
                if (familySize > 1) {

                    if (selectedFamilyBaby != null && selectedBabyItem != null && selectedBabyItem.parents != null && selectedBabyItem
                            .parents.size() > 1) {
                        //家庭不为空  其他用户也是家庭关联用户，查看其他用户家庭，发送邀请
                        babyNameAdd = String.format(getString(R.string.family_add_dialog_title), selectedFamilyBaby.name);
                    }else if (selectedBabyItem != null) {
                        //家庭不为空  其他用户没有家庭，发送邀请
                        babyNameAdd = String.format(getString(R.string.family_add_dialog_title), selectedBabyItem.name);
                    }
                    // The invite prefix is always prepended, so the title is only the prefix when
                    // no selection was found.
                    babyNameAdd = getString(R.string.family_invite_name) + babyNameAdd;
                    message = String.format(getString(R.string.family_add_dialog_content), getString(R.string.family_invite_name));
                }
                else if (selectedFamilyBaby != null && selectedBabyItem != null && selectedBabyItem.parents != null && selectedBabyItem
                        .parents.size() > 1) {
                    //家庭为空   其家庭关联超过1个
                    //申请加入
                    babyNameFamily = String.format(getString(R.string.family_add_dialog_apply_title), selectedFamilyBaby.name);
                    babyNameAdd = String.format(getString(R.string.family_add_dialog_apply_title2), babyName);
                    // The apply title joins three parts: the apply prefix, the other family's baby
                    // name and the caller's babyName.
                    babyNameAdd = getString(R.string.family_apply_name) + babyNameFamily + babyNameAdd;
                    message = String.format(getString(R.string.family_add_dialog_content), getString(R.string.family_apply_name));
                }
                else {
                    //家庭为空 其家庭关联不超过1个
                    //邀请
                    if (selectedFamilyBaby != null) {
                        babyNameAdd = String.format(getString(R.string.family_add_dialog_title), selectedFamilyBaby.name);
                    }
                    else if (selectedBabyItem != null) {
                        babyNameAdd = String.format(getString(R.string.family_add_dialog_title), selectedBabyItem.name);
                    }
                    babyNameAdd = getString(R.string.family_invite_name) + babyNameAdd;
                    message = String.format(getString(R.string.family_add_dialog_content), getString(R.string.family_invite_name));
                }

                // Every branch has filled babyNameAdd by this point, so it serves as the dialog
                // title.
                title = babyNameAdd;

                // 弹出确认窗
                DialogUtil.showConfirmDialog(this, message, title, R.string.btn_sure, R.string.cancel,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // These conditions repeat the dialog-building branches so the
                                // request matches the dialog text; they are evaluated again at
                                // confirm time using the fields as they are then.
                                if (familySize > 1) {
                                    // 给别人发家庭邀请 ,加入家庭邀请接口
                                    if (selectedFamilyBaby != null) {
                                        // When both selections exist, the family baby's member id
                                        // is preferred over the item's.
                                        inviteMember(familyBabyId, selectedFamilyBaby.memberid);
                                    }else if (selectedBabyItem != null) {
                                        inviteMember(familyBabyId, selectedBabyItem.memberid);
                                    }
                                }
                                else if (selectedFamilyBaby != null && selectedBabyItem != null && selectedBabyItem.parents != null &&
                                        selectedBabyItem
                                        .parents.size() > 1) {
                                    // 给自己加入家庭发申请,加入家庭申请接口
                                    applyToFamily(selectedFamilyBaby.babyid);
                                }
                                else {

                                    if (selectedFamilyBaby != null) {
                                        inviteMember(familyBabyId, selectedFamilyBaby.memberid);
                                    }else if (selectedBabyItem != null) {
                                        inviteMember(familyBabyId, selectedBabyItem.memberid);
                                    }
                                }
                            }
                        }, new View.OnClickListener() {

                            // Cancel only closes the dialog; the selection fields keep their
                            // values until the next tap.
                            @Override
                            public void onClick(View v) {
                                // nothing
                            }
                        });
                break;

            case R.id.navi_bar_leftbtn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 显示一个家庭的列表
     */
    /** Stops the loading image and shows the list, which can then be pulled to refresh. */
    private void revealList() {
        LoadingUtil.setLoading(loadingImage, false);
        refreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * A null bean, such as a body that failed to parse, leaves the loading image running and the
     * list hidden.
     */
    void showFamilyList(FamilyListParseBean parseBean) {
        if (parseBean != null) {
            revealList();
            // A new adapter is built on every response rather than updating the old one, so
            // positions in later clicks index the new data.
            adapter = new FamilyListAdapter(this, parseBean);
            refreshListView.setAdapter(adapter);
            refreshListView.setPullLoadEnable(false);
            adapter.notifyDataSetChanged();
            // The empty text shows only when both lists are present and empty; if either list is
            // null the text is hidden.
            if (parseBean.family !=null && parseBean.family.size() == 0 && parseBean.other != null && parseBean.other.size() == 0) {
                //既没有家庭 也没有关联用户
                emptyText.setVisibility(View.VISIBLE);
                // Any failure to attach the empty view is swallowed, since the text has already
                // been made visible above.
                try {
                    refreshListView.setEmptyView(emptyText);
                }catch (Throwable throwable) {
                    // 设置空视图失败时忽略
                }
            }
            else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 发送加入家庭邀请的 HTTP请求<br/>
     *
     * @param memberId 被邀请的成员id
     */
    void inviteMember(int babyId, String memberId) {
        // Invites never use the cache, so each confirm reaches the server.
        RequestParams params = new RequestParams();
        params.setUseCache(false);
        params.setCheckLogin(false);
        // The babyId sent comes from the familyBabyId field, not from the method's babyId
        // argument.
        params.put("babyId", Integer.valueOf(familyBabyId));
        params.put("targetid", memberId);
        params.put("title", Integer.valueOf(selectTitle));
        params.put("kid", kidId);
        params.put("classid", classId);
        HttpManager.getInstance().request(R.string.parent_family_invite, params, responseHandler);
    }


    /**
     * 给自己加入家庭发申请,加入家庭申请接口 的 HTTP请求<br/>
     *
     * @param babyId 申请宝贝的id
     */
    void applyToFamily(int babyId) {
        RequestParams params = new RequestParams();
        params.setUseCache(false);
        params.setCheckLogin(false);
        // Here babyId is the selected family's baby, not the caller's, and no target member id is
        // sent.
        params.put("babyId", Integer.valueOf(babyId));
        //人物type
        params.put("title", Integer.valueOf(selectTitle));
        params.put("kid", kidId);
        //班级id
        params.put("classid", classId);

        HttpManager.getInstance().request(R.string.parent_family_apply, params, responseHandler);
    }

    /** 取消加载动画 */
    private void stopLoading() {
        // Clears both the pull-to-refresh header and the load-more footer; the handler calls this
        // after every response, success or failure.
        refreshListView.stopRefresh();
        refreshListView.stopLoadMore();
    }

    /**
     * 主页面的Http请求回调
     */
    private class FamilyResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int what, String responseBody) {
            // The superclass handling runs before any response is parsed.
            super.onSuccess(what, responseBody);
            // Every response is first read as a BaseBean for errcode and errmsg; a body that
            // cannot be parsed gives code -1 and a null message, so it is treated as an error.
            BaseBean baseBean = JsonUtil.fromJson(responseBody, BaseBean.class);
            int code = baseBean == null ? -1 : baseBean.errcode;
            String msg = baseBean == null ? null : baseBean.errmsg;
            switch (what) {
                // 家庭列表
                case R.string.parent_family_list:
                    // The full bean is parsed before the code is checked but is used only when the
                    // code is 0.
                    FamilyListParseBean parseBean = JsonUtil.fromJson(responseBody, FamilyListParseBean.class);
                    if (code == 0) {
                        showFamilyList(parseBean);
                    } else {
                        // An error response still reveals the list, so the user can pull to retry.
                        revealList();
                        HttpErrorHandler.handle(getApplication(), code, msg);
                    }
                    break;
                // 加入家庭邀请
                case R.string.parent_family_invite:
                    if (code == 0) {
                        // 加入家庭请求成功, 弹出toast 提示发送成功
                        EventBus.post(new FamilyChangedEvent(1));
                        ToastUtil.show(FamilyAddListActivity.this,
                                R.string.family_addlist_invite_hint);
                        // The screen closes after a successful invite; on an error it stays open
                        // and the selection remains available.
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplication(), code, msg);
                    }
                    break;

                // 申请加入家庭
                case R.string.parent_family_apply:
                    if (code == 0) {
                        // 加入家庭请求成功, 弹出toast 提示发送成功
                        EventBus.post(new FamilyChangedEvent(2));
                        ToastUtil.show(FamilyAddListActivity.this,
                                R.string.family_addlist_apply_hint);
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplication(), code, msg);
                    }
                    break;
                default:
                    break;
            }
            // This runs even after finish() above, which clears any refresh indicator still
            // showing.
            stopLoading();
        }

        @Override
        public void onFailure(int what, Throwable error) {
            super.onFailure(what, error);
            // A failed list request hides the loading image and shows the list for pull-to-refresh.
            if (what == R.string.parent_family_list) {
                revealList();
            }
            stopLoading();
        }
    }
}
