/*
 * Shows an advertisement row in the class-life list, with the poster's avatar, nickname and
 * emoji-rendered text, and a round close button. The adapter supplies the action listener through
 * setAdapter, and bind stores the item as a tag on the clickable views. onClick reads that tag
 * back to pass the item to the listener. Closing also removes the item from the adapter's list and
 * refreshes it, so the ad disappears at once.
 */
package com.ralvodor.module.classlife;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.drawable.RoundDrawable;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.imageloader.ImageLoader;

public class AdHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {


    private ImageView avatarView;
    private TextView adCloseView;
    private TextView nameView;
    private TextViewConsume contentView;
    private final View itemView;

    private ClassLifeAdapter.ClassLifeActionListener listener;
    private ClassListAdapter dataSource;

    public AdHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) rootView.findViewById(R.id.imgUserIcon);
        nameView = (TextView) rootView.findViewById(R.id.textUserName);
        contentView = (TextViewConsume) rootView.findViewById(R.id.textContent);
        adCloseView = (TextView) rootView.findViewById(R.id.tv_close_ad);

        // The close label gets a rounded background drawable built in code rather than from the
        // layout; setRatio(0.5f) is passed to that drawable.
        RoundDrawable roundDrawable = new RoundDrawable(0xFFEFEEEC, 0xFFEFEEEC);
        roundDrawable.setRatio(0.5f);
        adCloseView.setBackgroundDrawable(roundDrawable);
        adCloseView.setText(TextFont.IconFontHelper.getIconText(adCloseView.getContext(), '{'));
        // The avatar is registered as a click target, but onClick has no case for its id, so
        // avatar taps end in the default branch.
        avatarView.setOnClickListener(this);
        adCloseView.setOnClickListener(this);

        this.itemView = rootView.findViewById(R.id.timeline_item);
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> dataSource, Object... extraArgs) {
        // Only a first extra argument of the listener type is kept; otherwise listener stays null
        // and every click is ignored in onClick.
        if (extraArgs != null && extraArgs.length > 0) {
            if (extraArgs[0] instanceof ClassLifeAdapter.ClassLifeActionListener) {
                this.listener = (ClassLifeAdapter.ClassLifeActionListener) extraArgs[0];
            }
        }
        this.dataSource = dataSource;
    }

    @Override
    public void bind(int position, ClassLifeBean item) {
        // Tagging both click targets with the bound item lets onClick recover the row's bean from
        // the view, so no position lookup is needed.
        itemView.setTag(item);
        adCloseView.setTag(item);

        ClassChatItemDataBean data = item.chatListBean.data;
        nameView.setText(data.nick);
        ExpressionUtil.getInstance(getContext()).setText(contentView, data.fcontent);
        ImageLoader.displayImage(getContext(), ImageUrlUtil.formatUrl(data.photo), avatarView);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_close_ad:
                // The listener is told before removal, so it still sees the item while it is in
                // the adapter's list.
                ClassLifeBean item = (ClassLifeBean) v.getTag();
                listener.onCloseAdClick(v.getContext(), item);
                // Removing the item and then calling notifyDataSetChanged drops the ad row from
                // the list without a reload.
                item.removeFrom(dataSource.getItems());
                dataSource.notifyDataSetChanged();
                break;
            case R.id.timeline_item:
                listener.onAdClick(v.getContext(), (ClassLifeBean) v.getTag());
                break;
            default:
                break;
        }
    }
}
