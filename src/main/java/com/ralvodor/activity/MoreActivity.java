/*
 * Hosts a ClassToolbarCard whose callbacks arrive here through the ToolbarListener interface. Each
 * callback opens a class screen for the CheckinClassBean passed in the intent. findViewById reads
 * both that bean and the "moreButtons" list, so every callback depends on the extra being present.
 * The members, notice, recipe and lesson callbacks start other activities. Leaving the class asks
 * for confirmation, calls the server, then posts ClassListChangeEvent and closes.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.ClassListChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.v3.card.ClassToolbarCard;
import com.ralvodor.v3.present.LifeManageItem;

import java.util.ArrayList;

/**
 * The class's shortcuts (ClassToolbarCard): the rows given in "moreButtons" (watch the baby,
 * attendance, notices, habits, plate pages), the class members, courses and leaving the class
 * ("CheckinClassBean").
 */
public class MoreActivity extends SimpleTitleActivity implements ClassToolbarCard.ToolbarListener {

    private CheckinClassBean checkinClass;
    private ClassToolbarCard toolbarCard;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_more);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void findViewById() {
        setupTitle(R.string.class_more_title);
        checkinClass = getIntent().getParcelableExtra("CheckinClassBean");
        toolbarCard = new ClassToolbarCard(findViewById(R.id.more_toolbar));
        toolbarCard.setListener(this);
        // Only the ArrayList type of the extra is checked at run time; the element type
        // LifeManageItem is not, hence the unchecked annotation.
        toolbarCard.addLifeManageItems((ArrayList<LifeManageItem>) getIntent().getSerializableExtra("moreButtons"));
    }

    @Override
    public void onMembersClick() {
        // Assumes the "CheckinClassBean" extra was present, as do all the callbacks below, since
        // checkinClass is read without a null check.
        startActivity(new Intent(this, ChatClassContactAty.class)
                .putExtra("classid", checkinClass.classid)
                .putExtra("classname", checkinClass.classname));
    }

    @Override
    public void onNotifyClick() {
        openList(2);
    }

    @Override
    public void onRecipeClick() {
        openList(4);
    }

    @Override
    public void onLessonClick() {
        openList(3);
    }

    /**
     * The style number picks what ClassChatListActivity lists, as wired above: 2 for notices, 3
     * for lessons, 4 for recipes.
     */
    private void openList(int style) {
        startActivity(new Intent(this, ClassChatListActivity.class)
                .putExtra("style", style)
                .putExtra("classInfo", checkinClass));
    }

    /** Leaves the class after asking; the class pages load the classes again. */
    @Override
    public void onLogoutClick() {
        // The request is built only inside the confirm listener, so nothing is sent until the user
        // agrees.
        DialogUtil.showConfirmDialog(this, R.string.class_exit_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.setShowLoading(MoreActivity.this, true);
                params.put("checkinid", checkinClass.checkinid);
                HttpManager.getInstance().request(R.string.parent_class_exit, params, new HttpCallback2() {
                    @Override
                    public void onSuccess(int id, String response) {
                        // A reply that fails to parse (null) ends with no message; a parsed
                        // failure shows the server's errmsg and keeps the screen open.
                        BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                        if (result != null && result.isSuccess()) {
                            EventBus.post(new ClassListChangeEvent());
                            finish();
                        } else if (result != null) {
                            ToastUtil.show(MoreActivity.this, result.errmsg);
                        }
                    }
                });
            }
        }, null);
    }
}
