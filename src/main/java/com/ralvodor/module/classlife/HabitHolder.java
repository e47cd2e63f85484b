/*
 * Shows a habit check-in post with the poster's avatar, nickname, text, and a habit badge tinted
 * with the task's colour and showing its icon. Tapping the row opens HabitInfoDetailActivity. The
 * task, check-in, baby and class details go in as intent extras, and a tracking event is sent that
 * depends on the check-in kind. The item is stored as the row's tag in bind so that onClick can
 * read it back.
 */
package com.ralvodor.module.classlife;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.module.habit.activity.HabitInfoDetailActivity;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.view.TextViewConsume;
import com.imageloader.ImageLoader;

public class HabitHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextViewConsume contentView;
    private final View itemView;

    private ClassLifeAdapter.ClassLifeActionListener listener;
    private ImageView habitIconView;
    private View habitBackgroundView;
    private TextView habitTitleView;

    public HabitHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.imgUserIcon);
        nameView = (TextView) itemView.findViewById(R.id.textUserName);
        contentView = (TextViewConsume) itemView.findViewById(R.id.textContent);
        habitIconView = (ImageView) itemView.findViewById(R.id.classlife_habit_icon);
        habitBackgroundView = itemView.findViewById(R.id.classlife_habit_view);
        // Two statements share this line: the clickable row view is looked up, then the habit
        // title view.
        this.itemView = itemView.findViewById(R.id.timeline_item);        habitTitleView = (TextView) itemView.findViewById(R.id.classlife_habit_title);

        this.itemView.setOnClickListener(this);
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> dataSource, Object... extraArgs) {
        if (extraArgs != null && extraArgs.length > 0) {
            if (extraArgs[0] instanceof ClassLifeAdapter.ClassLifeActionListener) {
                // The listener is stored here, but no shown click path in this holder uses it.
                this.listener = (ClassLifeAdapter.ClassLifeActionListener) extraArgs[0];
            }
        }
    }

    @Override
    public void bind(int position, ClassLifeBean item) {
        itemView.setTag(item);

        ClassChatItemDataBean data = item.chatListBean.data;
        nameView.setText(data.nick);
        // Only habit items get a title; any other item clears it to an empty string, so a recycled
        // view does not keep an old title.
        habitTitleView.setText(item.isHabitItem() ? data.ext.task.title : "");
        ExpressionUtil.getInstance(getContext()).setText(contentView, data.content);
        ImageLoader.displayImage(getContext(), ImageUrlUtil.formatUrl(data.photo), avatarView);
        // A missing or unparseable task colour falls back to the _87DA77 colour resource.
        final int habitBackgroundColor = ParseUtil.parseColor(data.ext.task.color, getContext().getResources().getColor(R.color._87DA77));
        // The layout background must be a GradientDrawable, because the cast fails otherwise.
        // Setting its colour changes that background drawable in place.
        final GradientDrawable drawable = (GradientDrawable) habitBackgroundView.getBackground();
        drawable.setColor(habitBackgroundColor);
        final String imageUrl = ImageUrlUtil.formatUrl(data.ext.task.image_url);
        // Zero width and height are passed to loadWithSize for the habit icon.
        ImageLoader.loadWithSize(getContext(), 0, 0, imageUrl, habitIconView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeline_item:
                ClassLifeBean bean = (ClassLifeBean) v.getTag();
                Context context = getContext();
                // Any exception thrown while reading the bean or starting the activity, for
                // example a null ext or task, is caught and logged, so a bad item does nothing on
                // tap.
                try {
                    Intent intent = new Intent(context, HabitInfoDetailActivity.class);
                    intent.putExtra("HABIT_TASKID", bean.chatListBean.data.ext.task.taskid);
                    intent.putExtra("checkinid", bean.getUserCheckinId());
                    intent.putExtra("HABIT_TEMPLATEID", bean.chatListBean.data.ext.task.templateid);
                    intent.putExtra("babyid", bean.user.babyId);
                    intent.putExtra("BABY_NAME", bean.user.babyName);
                    intent.putExtra("classname", bean.user.classname);
                    intent.putExtra("kindergartennametemp", bean.user.kindergartenname);
                    // A checkinid of "2" chooses the first category string; any other value
                    // chooses the second. The same test later picks the tracking event.
                    if (bean.chatListBean.data.checkinid.equals("2")) {
                        //进入每日一星详情界面埋点
                        intent.putExtra("CATEGORY", context.getString(R.string.event_daily_star_done));
                    } else {
                        //进入习惯界面埋点
                        intent.putExtra("CATEGORY", context.getString(R.string.event_task_star_done));
                    }
                    // The activity is started before the debug log and the tracking event. If the
                    // start throws, neither of them runs.
                    context.startActivity(intent);
                    LogUtil.error("startHabit", "==bean.data.ext.task.taskid=>" + bean.chatListBean.data.ext.task.taskid + "bean.data.ext.task.templateid===>" + bean.chatListBean.data.ext.task.templateid);

                    if (bean.chatListBean.data.checkinid.equals("2")) {
                        // 统计埋点-用户每日一星动态：点击事件
                        EventTracker2.init();
                        EventTracker2.trackEvent(context,context.getString(R.string.event_daily));
                    } else {
                        // 统计埋点-用户习惯动态：点击事件
                        EventTracker2.init();
                        EventTracker2.trackEvent(context,context.getString(R.string.event_task));
                    }
                } catch (Exception e) {
                    LogUtil.error("好习惯动态点击", e);
                }
                break;
        }
    }
}
