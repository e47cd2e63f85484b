/*
 * Shows the family of one baby and starts every change to it. processBiz reads the baby, class and
 * kindergarten ids from the classCheckin extra, builds the presenter and adapter, shows the
 * loading view and asks the presenter for the list. The presenter answers through the FamilyView
 * methods: setFamilyList refills the shared member list, refreshFamilyList asks again, and
 * onDeleteMySelfSucess leaves the screen. Row taps and long presses arrive through the adapter's
 * listener and branch on whether the row is the current user.
 */
package com.ralvodor.module.family;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ralvodor.R;
import com.ralvodor.activity.FamilyAddListActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.MyIdentityAct;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FamilyChangedEvent;
import com.ralvodor.event.QuitFamilyEvent;
import com.ralvodor.module.addfamily.AddFamilyMemberActivity;
import com.ralvodor.parseBean.FamilyBaby2InfoParseBean;
import com.ralvodor.parseBean.FamilyMemberItemParseBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import pull.pullableview.RefreshLayout;

public class FamilyManagementActivity extends FrameBaseActivity implements FamilyContract.FamilyView,FamilyListAdapter.ItemClickListener{

    private CusRelativeLayout rootLayout;
    private RefreshLayout listView;
    private Button addButton;
    private FamilyPresenterImpl presenter;
    private FamilyListAdapter adapter;

    /**
     * Refilled in place by setFamilyList rather than replaced, so the list object handed to the
     * adapter in initAdapter stays the same one.
     */
    private List<FamilyMemberItemParseBean> members = new ArrayList();

    private CheckinClassBean checkinClass;
    private String classId;
    /**
     * Stays 0 when the intent has no classCheckin extra or its babyId is empty, and 0 is then sent
     * in every request.
     */
    private int babyId;
    private String kindergartenId;
    /**
     * Kept as a field and cleared before each use, so it holds the titles of the last add action.
     */
    private ArrayList<Integer> memberIds=new ArrayList<>();
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_family_management);
    }

    @Override
    protected void findViewById() {
        rootLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
        listView = (RefreshLayout) findViewById(R.id.listview);
        addButton = (Button) findViewById(R.id.btn_add);

    }

    @Override
    protected void setListener() {
        rootLayout.backButton.setOnClickListener(this);
        rootLayout.rightMostButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        // Must be created before the first presenter call below and before any row can be tapped.
        presenter = new FamilyPresenterImpl(this,this);
        rootLayout.titleView.setText(R.string.family_add_title);
        rootLayout.rightMostButton.setText(R.string.family_add_other);
        rootLayout.rightMostButton.setVisibility(View.VISIBLE);
        checkinClass = getIntent().getParcelableExtra("classCheckin");
        // Without this extra, classId and kindergartenId stay null and babyName is later sent as
        // an empty string.
        if(checkinClass != null){
            if(!TextUtils.isEmpty(checkinClass.babyId)){
                babyId = Integer.valueOf(checkinClass.babyId);
            }
            classId = checkinClass.classid;
            kindergartenId = checkinClass.kindergartenid;

        }

        initAdapter();

        // The presenter hides the loading view in both the success and failure callbacks of
        // loadFamilyList.
        showLoadingView();

        presenter.loadFamilyList(babyId);
    }

    private void initAdapter() {
        adapter = new FamilyListAdapter(this,this);
        adapter.setItems(members);
        // Pull-to-refresh is off; the list is reloaded only through refreshFamilyList.
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                // The titles the family has already are not offered again.
                memberIds.clear();
                // Members with titles 1, 2 and 5 give the list [1, 2, 5].
                for (FamilyMemberItemParseBean member : members) {
                    memberIds.add(member.title);
                }
                startActivity(new Intent(this, AddFamilyMemberActivity.class).putExtra("identityList", memberIds)
                        .putExtra("INTENT_KINDERGARDEN_ID", kindergartenId).putExtra("INTENT_CLASS_ID", classId)
                        .putExtra("INTENT_BABY_ID", babyId));
                break;
            case R.id.btn_right_most:
                // The families of the class's other babies, to invite or to ask to join under one's own title.
                int myTitle = 0;
                // Keeps the title of the last row that belongs to the current user, or 0 if none
                // does.
                for (FamilyMemberItemParseBean member : members) {
                    myTitle = presenter.isCurrentUser(member.memberid) ? member.title : myTitle;
                }
                startActivity(new Intent(this, FamilyAddListActivity.class).putExtra("familySize", members.size())
                        .putExtra("familyBabyId", babyId).putExtra("selectTitle", myTitle).putExtra("classid", classId)
                        .putExtra("kid", kindergartenId).putExtra("babyName", checkinClass == null ? "" : checkinClass.babyName));
                break;

            default:
                break;
        }
    }


    @Override
    public void setFamilyList(List<FamilyMemberItemParseBean> data) {
        // A null or empty list leaves the rows already shown in place.
        if(!ListUtil.isEmpty(data)){
            members.clear();
            members.addAll(data);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadingView() {
        rootLayout.showLoading();
    }

    @Override
    public void stopLoadingView() {
        rootLayout.hideLoading();
    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void onItemClick(FamilyMemberItemParseBean bean ) {
        // Rows of other members open that member's detail screen.
        if (!presenter.isCurrentUser(bean.memberid)) {
            presenter.openMemberDetail(bean.memberid);
            return;
        }
        // One's own row chooses one's title; the titles of the others are not offered.
        FamilyBaby2InfoParseBean info = new FamilyBaby2InfoParseBean();
        // With the user's own title 2 and others holding 1 and 3, info.title is "2" and parents
        // holds titles "1" and "3".
        info.title = String.valueOf(bean.title);
        info.parents = new ArrayList<>();
        for (FamilyMemberItemParseBean member : members) {
            // Compared by reference, so exactly the tapped bean is left out even when two members
            // share a title.
            if (member != bean) {
                FamilyBaby2InfoParseBean.ParentBean parent = new FamilyBaby2InfoParseBean.ParentBean();
                parent.title = String.valueOf(member.title);
                info.parents.add(parent);
            }
        }
        // Request code 888 is matched in onActivityResult.
        startActivityForResult(new Intent(this, MyIdentityAct.class).putExtra(MyIdentityAct.KEY_FAMILYINFO, info), 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 999 from that request carries the chosen title in the "title" extra; any
        // other result, such as backing out, changes nothing.
        if (requestCode == 888 && resultCode == 999) {
            presenter.updateTitle(data.getStringExtra("title"), babyId);
        }
    }

    @Override
    public void onItemLongClick(final FamilyMemberItemParseBean bean) {
        showDeleteDialog(bean);

    }

    /**
     * The wording depends on the row: the current user is told they are leaving, anyone else is
     * shown by title as being removed.
     */
    private void showDeleteDialog(final FamilyMemberItemParseBean bean){
        String identity;
        String titleName;
        if(presenter.isCurrentUser(bean.memberid)){
            identity = getString(R.string.family_myself_name);
            titleName = String.format(getString(R.string.family_info_delete_content),getString(R.string.family_info_delete_content_me));
        }else{
            identity = adapter.getIdentityName(bean.title);
            titleName = String.format(getString(R.string.family_info_delete_content),getString(R.string.family_info_delete_content_otherside));
        }

        DialogUtil.showConfirmDialog(this, titleName, getString(R.string.delete) + identity,
                R.string.btn_sure, R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Own row means leaving the family, which ends in onDeleteMySelfSucess;
                        // any other row is deleted and the list reloaded.
                        if(presenter.isCurrentUser(bean.memberid)){
                            //退出家庭
                            presenter.exitFamily(bean.memberid,babyId);
                        }else{
                            //删除成员
                            presenter.deleteMember(bean.memberid,babyId);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    @Override
    public void refreshFamilyList() {
        presenter.loadFamilyList(babyId);
    }

    @Override
    public void onDeleteMySelfSucess() {
        // Posted with classId before the screen finishes so that receivers of QuitFamilyEvent
        // learn which class the user left.
        EventBus.post(new QuitFamilyEvent(classId));
        ToastUtil.show(this,R.string.delete_success);
        finish();
    }

    /**
     * Any FamilyChangedEvent delivered here reloads the whole list from the server.
     */
    public void onEvent(FamilyChangedEvent event) {
        refreshFamilyList();
    }
}
