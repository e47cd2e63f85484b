package com.ralvodor.module.family;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FamilyChangedEvent;
import com.ralvodor.event.QuitFamilyEvent;
import com.ralvodor.module.addfamily.AddFamilyMemberActivity;
import com.ralvodor.parseBean.FamilyMemberItemParseBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * Screen listing the family members of one baby; it serves as the presenter's view and as the
 * adapter's row click listener.
 */
public class FamilyManagementActivity extends FrameBaseActivity implements FamilyContract.FamilyView,FamilyListAdapter.ItemClickListener{

    private CusRelativeLayout rootLayout;
    private RefreshLayout listView;
    private Button addButton;
    private FamilyPresenterImpl presenter;
    private FamilyListAdapter adapter;

    /**
     * The adapter gets this same list in initAdapter, so setFamilyList refills it in place and
     * never replaces the reference.
     */
    private List<FamilyMemberItemParseBean> members = new ArrayList();

    private CheckinClassBean checkinClass;
    private String classId;
    /**
     * Stays 0 when no check-in class was passed or its babyId is empty, and that 0 is then sent
     * with every request.
     */
    private int babyId;
    private String kindergartenId;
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
        addButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        presenter = new FamilyPresenterImpl(this,this);
        rootLayout.titleView.setText(R.string.family_add_title);
        checkinClass = getIntent().getParcelableExtra("classCheckin");
        if(checkinClass != null){
            if(!TextUtils.isEmpty(checkinClass.babyId)){
                // Integer.valueOf throws NumberFormatException if babyId is not a plain decimal
                // integer.
                babyId = Integer.valueOf(checkinClass.babyId);
            }
            classId = checkinClass.classid;
            kindergartenId = checkinClass.kindergartenid;

        }

        initAdapter();

        // The loading view stays up until the first load succeeds or fails; the presenter hides it
        // in both cases.
        showLoadingView();

        presenter.loadFamilyList(babyId);
    }

    private void initAdapter() {
        adapter = new FamilyListAdapter(this,this);
        adapter.setItems(members);
        // Pull-to-refresh is off, so the list reloads only through refreshFamilyList.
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
                for (FamilyMemberItemParseBean member : members) {
                    memberIds.add(member.title);
                }
                startActivity(new Intent(this, AddFamilyMemberActivity.class).putExtra("identityList", memberIds)
                        .putExtra("INTENT_KINDERGARDEN_ID", kindergartenId).putExtra("INTENT_CLASS_ID", classId)
                        .putExtra("INTENT_BABY_ID", babyId));
                break;

            default:
                break;
        }
    }


    @Override
    public void setFamilyList(List<FamilyMemberItemParseBean> data) {
        // A null or empty result leaves the list as it was.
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
        presenter.openMemberDetail(bean.memberid);

    }

    @Override
    public void onItemLongClick(final FamilyMemberItemParseBean bean) {
        showDeleteDialog(bean);

    }

    private void showDeleteDialog(final FamilyMemberItemParseBean bean){
        String identity;
        String titleName;
        // The current user is the member whose id equals the stored openid; this picks the
        // self-exit wording instead of the delete-other wording.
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
                        // Checked again on confirm: the current user leaves the family and the
                        // screen closes, while anyone else is deleted and the list reloads.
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
        // Posts the class id so listeners elsewhere can react, then closes the screen because the
        // user is no longer in this family.
        EventBus.post(new QuitFamilyEvent(classId));
        ToastUtil.show(this,R.string.delete_success);
        finish();
    }

    /**
     * Reloads the list from the server whenever a FamilyChangedEvent arrives.
     */
    public void onEvent(FamilyChangedEvent event) {
        refreshFamilyList();
    }
}
