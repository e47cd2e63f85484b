/*
 * Wires five fixed toolbar entries found in an existing root view and sends their clicks to a
 * ToolbarListener. It can also build an extra vertical list of entries from LifeManageItem data,
 * and it handles those clicks itself. In initViews each fixed entry gets its label and an empty
 * tip, and the notify and recipe entries are hidden. A dynamic item either routes its URL or opens
 * a page chosen by its string-resource id. Those page openers read the shared static
 * ClassLifePresenter.currentClass and the login values stored in SharedPrefs.
 */
package com.ralvodor.v3.card;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvodor.R;
import com.ralvodor.activity.ClassChatListActivity;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.v3.present.LifeManageItem;

import java.util.ArrayList;

import base.app.util.SharedPrefs;

/**
 * 班级快捷通道
 *
 */
public class ClassToolbarCard implements View.OnClickListener {

    private View rootView;
    private ToolbarCard membersCard;
    private ToolbarCard notifyCard;
    private ToolbarCard recipeCard;
    private ToolbarCard lessonCard;
    private ToolbarCard logoutCard;
    /**
     * Holds the ToolbarListener, despite its name; it stays null until setListener is called.
     */
    private ToolbarListener classHomeCard;

    public ClassToolbarCard(View rootView) {
        this.rootView = rootView;
        initViews(getContext());
    }

    View findView(int id) {
        return rootView.findViewById(id);
    }

    Context getContext() {
        return rootView.getContext();
    }

    Resources getResources() {
        return rootView.getResources();
    }

    /**
     * A missing id gives null and fails at the setBarText call that follows its lookup.
     */
    public void initViews(Context context) {
        membersCard = (ToolbarCard)findView(R.id.btn_class_members);
        notifyCard = (ToolbarCard)findView(R.id.btn_tongzhi);
        // The notify entry is hidden here and the recipe entry at the end of this method, so only
        // members, lesson and logout are left showing.
        notifyCard.setVisibility(View.GONE);
        recipeCard = (ToolbarCard)findView(R.id.btn_caipu);
        lessonCard = (ToolbarCard)findView(R.id.btn_kecheng);
        logoutCard = (ToolbarCard)findView(R.id.btn_class_logout);

        membersCard.setBarText(context.getString(R.string.classchat_contact));
        membersCard.setTip("", 0);
        notifyCard.setBarText(context.getString(R.string.pop_tongzhi));
        notifyCard.setTip("", 0);
        recipeCard.setBarText(context.getString(R.string.pop_caipu));
        recipeCard.setTip("", 0);
        lessonCard.setBarText(context.getString(R.string.pop_kecheng));
        lessonCard.setTip("", 0);
        logoutCard.setBarText(context.getString(R.string.classlogout));
        logoutCard.setTip("", 0);

        membersCard.setOnClickListener(this);
        notifyCard.setOnClickListener(this);
        recipeCard.setOnClickListener(this);
        lessonCard.setOnClickListener(this);
        logoutCard.setOnClickListener(this);

        recipeCard.setVisibility(View.GONE);
    }

    /**
     * Replaces the logout label that initViews set from resources.
     */
    public void setLogoutText(String logoutText) {
        logoutCard.setBarText(logoutText);
    }

    /**
     * Only the five fixed entries reach this method; dynamic items use their own listener. With no
     * listener set, clicks are dropped.
     */
    @Override
    public void onClick(View v) {
        if (null == classHomeCard) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.btn_tongzhi:
                classHomeCard.onNotifyClick();
                break;
            case R.id.btn_caipu:
                classHomeCard.onRecipeClick();
                break;
            case R.id.btn_kecheng:
                classHomeCard.onLessonClick();
                break;
            case R.id.btn_class_members:
                classHomeCard.onMembersClick();
                break;
            case R.id.btn_class_logout:
                classHomeCard.onLogoutClick();
                break;
        }
    }

    public void setListener(ToolbarListener listener) {
        this.classHomeCard = listener;
    }

    /**
     * Nothing is added when FastClickUtil.isEmpty reports the list empty. Each call that gets past
     * that check adds another block at index 0 of the root, above what is already there.
     */
    public void addLifeManageItems(ArrayList<LifeManageItem> items) {
        if (FastClickUtil.isEmpty(items)) {
            return;
        }

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setBackgroundResource(R.color.white);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The tag is set in createItemView. Items of type 1 open plateUrl; for other types itemId
        // is compared with string resource ids, and an id that matches no case does nothing.
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifeManageItem item = (LifeManageItem) v.getTag();
                if (item.itemType == 1) {
                    UrlRouter.open(getContext(), item.plateUrl);
                } else {
                    switch (item.itemId) {
                        case R.string.btn_notice:
                            openNoticeList();
                            break;
                        case R.string.btn_attendance:
                            openAttendancePage();
                            break;
                        case R.string.btn_habit:
                            openLessonPage();
                            break;
                        case R.string.btn_watch_baby:
                            openWatchBaby(item.plateUrl);
                            break;
                    }
                }
            }
        };


        // Null items and items with isVisible false are skipped, so they take no row.
        for (int i = 0; i < items.size(); i++) {
            LifeManageItem lifeManageItem = items.get(i);
            if (lifeManageItem != null && lifeManageItem.isVisible) {
                View itemView = createItemView(mainLayout, lifeManageItem, itemListener);
                // The check runs before addView, so the divider is hidden only on the first row
                // actually added. For items [hidden A, B, C], B gets no line and C gets one.
                ViewBinder.of(itemView).setVisible(R.id.line, mainLayout.getChildCount() > 0);
                mainLayout.addView(itemView);
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 10 dp gap above the block.
        lp.topMargin = DensityUtil.dip2px(getContext(), 10.0F);

        ((ViewGroup) rootView).addView(mainLayout, 0, lp);
    }

    /**
     * Inflating with root as parent but without attaching gives the row LinearLayout params; the
     * caller adds it. Every item that reaches here already has isVisible true, so the row is
     * always visible.
     */
    private View createItemView(LinearLayout root, LifeManageItem item, View.OnClickListener listener) {
        Context context = root.getContext();

        ToolbarCard itemView;
        itemView = (ToolbarCard) LayoutInflater.from(context).inflate(R.layout.mvp_toolbar_card, root, false);
        itemView.setBarText(item.getShowName(context));
        itemView.setTip("", 0);
        itemView.setTag(item);
        itemView.setOnClickListener(listener);
        itemView.setVisibility(item.isVisible ? View.VISIBLE : View.GONE);
        return itemView;
    }

    /**
     * 打开课程页面
     */
    private void openLessonPage() {
        // Does nothing when no current class is set. Otherwise it passes the ids, the baby name
        // and photo, and the whole class bean to the lesson page, then records a tracking event.
        if(ClassLifePresenter.currentClass != null){
            Context context = getContext();
            Intent intent = new Intent(context, MyLessonActivity.class);
            intent.putExtra("checkinid", ClassLifePresenter.currentClass.checkinid);
            intent.putExtra("babyid", ClassLifePresenter.currentClass.babyId);
            intent.putExtra("BABY_NAME", ClassLifePresenter.currentClass.babyName);
            intent.putExtra("CheckinClassBean", ClassLifePresenter.currentClass);
            intent.putExtra("BABY_AVATAR", ClassLifePresenter.currentClass.babyPhoto);

            IntentUtil.startActivity(context, intent);
            // 统计
            EventTracker2.init();
            EventTracker2.trackEvent(context, context.getString(R.string.event_kinder_habit));
        }
    }

    /**
     * 打开家园通知详情
     */
    private void openNoticeList() {
        // Unlike openLessonPage, this does not check currentClass for null; it passes it as is,
        // together with style 2.
        Context context = getContext();
        EventTracker.trackEvent(context, context.getString(R.string.event_navigatio_notice));
        Intent intent = new Intent(context, ClassChatListActivity.class);
        intent.putExtra("style", 2);
        intent.putExtra("classInfo", ClassLifePresenter.currentClass);
        context.startActivity(intent);
    }


    /**
     * 打卡点击事件
     */
    public void openAttendancePage() {
        // The page URL is the manifest meta-data value "DakaUrl" followed by a fixed clientid of 1
        // and the stored openid and access token. Either of those two becomes an empty string when
        // SharedPrefs holds no value for it.
        Context context = getContext();

        EventTracker.trackEvent(context, R.string.event_kinder_check);

        String clientid = "1";
        String url = String.format("%s?clientid=%s&openid=%s&accesstoken=%s",ConfigUtil.getMetaData(context, "DakaUrl"), clientid, SharedPrefs.getString("openid",""), SharedPrefs.getString("accesstoken",""));
        ClipboardUtil.openWebPage(context, url, false, false, null);
    }

    /**
     * 打开宝宝看见页面
     */
    private void openWatchBaby(String url) {
        // Records a tracking event first, then routes the item's plateUrl.
        Context context = getContext();
        EventTracker.trackEvent(context, R.string.event_kbb_cli);
        UrlRouter.open(context, url);
    }


    public interface ToolbarListener {

        public void onMembersClick();

        public void onNotifyClick();

        public void onRecipeClick();

        public void onLessonClick();

        public void onLogoutClick();

    }

}
