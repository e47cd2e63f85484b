/*
 * Binds one text message row of the class life list from a ClassLifeBean. The constructor looks up
 * the views and colours once; bind() then fills the sender header, the body, the insurance panel
 * and the more button from the bean's chatListBean. Click targets carry their bean or data in view
 * tags set during bind, and onClick reads them back and hands them to the ClassLifeActionListener.
 * That listener arrives as the first extra argument of setAdapter, and clicks do nothing until it
 * is set. The insurance panel keeps its expanded flag on the InsuranceBean itself, so toggling
 * re-binds only that panel. removeDuplicates edits the adapter's item list directly and then
 * refreshes the whole list.
 */
package com.ralvodor.module.classlife;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.drawable.RoundDrawable;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.LinkClickCallback;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.view.TextFontRound;
import com.ralvodor.view.feature.TimelineLinkContent;
import com.ralvodor.viewopt.ClassChatItemView;
import com.imageloader.ImageLoader;

import java.util.List;

/**
 * 朋友圈列表，消息 item
 */
public class ClassChatItemHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {

    /**
     * Kept only so removeDuplicates can reach the item list and refresh the list.
     */
    private ClassListAdapter<ClassLifeBean> adapter;
    /**
     * Stays null until setAdapter receives a listener; onClick ignores every click while it is
     * null.
     */
    private ClassLifeAdapter.ClassLifeActionListener listener;
    private View topLine;
    /**
     * Wraps the insurance container; created on the first bindInsurance call and reused by later
     * binds and toggles.
     */
    private ViewBinder viewHelper;
    private ClassChatItemView timelineItem;
    private ImageView userIcon;
    private TextView userName;
    private TextView className;
    private TextView timeText;
    private TimelineLinkContent contentView;
    private TextFontRound iconFont;
    private View moreButton;
    /**
     * Reassigned on every bind, even to null; a click on the insurance layout passes it to the
     * listener.
     */
    private ClassChatListBean chatList;
    /**
     * The three type colours are resolved once in the constructor, so bindHeader does no resource
     * lookups per bind.
     */
    private int tongzhiColor;// 老师家长通知
    private int caipuColor;// 健康食谱推荐
    private int kechengColor;// 育儿课程推荐

    /**
     * 初始化方法
     */
    public ClassChatItemHolder(View view) {
        super(view);
        topLine = view.findViewById(R.id.view_top_line);
        timelineItem = (ClassChatItemView) view.findViewById(R.id.timeline_item);
        userIcon = (ImageView) view.findViewById(R.id.imgUserIcon);
        userName = (TextView) view.findViewById(R.id.textUserName);
        className = (TextView) view.findViewById(R.id.textClassName);
        timeText = (TextView) view.findViewById(R.id.text_time);
        contentView = (TimelineLinkContent) view.findViewById(R.id.textContent);
        iconFont = (TextFontRound) view.findViewById(R.id.item_icon_font);
        iconFont.setRectScale(0.4f);
        moreButton = view.findViewById(R.id.timeline_item_more);
        RoundDrawable drawable = new RoundDrawable(0xFFEFEEEC, 0xFFEFEEEC);
        drawable.setBorderWidth(0.5f);
        // The item, the avatar and the more button share this holder as click listener; onClick
        // tells them apart by view id.
        timelineItem.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        final Context context = itemView.getContext();
        tongzhiColor = ContextCompat.getColor(context, R.color.classitem_type_tongzhi);// 老师家长通知
        caipuColor = ContextCompat.getColor(context, R.color.classitem_type_caipu);// 健康食谱推荐
        kechengColor = ContextCompat.getColor(context, R.color.classitem_type_kecheng);// 育儿课程推荐
    }

    private void loadImage(String url, ImageView imgView) {
        Context context = imgView.getContext();
        // The cast to Object picks the displayImage overload that takes an Object source rather
        // than a String one.
        ImageLoader.displayImage(context, (Object) url, imgView);
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> adapter, Object... vs) {
        this.adapter = adapter;
        if (vs != null && vs.length > 0
                && vs[0] instanceof ClassLifeAdapter.ClassLifeActionListener) {
            this.listener = (ClassLifeAdapter.ClassLifeActionListener) vs[0];
        }
    }

    @Override
    public void bind(int position, ClassLifeBean childData) {
        // When chatListBean is null, nothing below runs and the row keeps whatever the previous
        // bind put in its views.
        chatList = childData.chatListBean;
        if (this.chatList != null) {
            this.timelineItem.setObjectTag(childData);
            this.userIcon.setTag(childData);
            // The separator above the row is hidden for position 0, so the first row has no line
            // on top.
            this.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ClassChatItemDataBean data = this.chatList.data;
            bindHeader(this, childData.isFeedItem(), data, position);
            bindContent(this, childData, data, position);
            // The insurance is read only when data exists; a null value hides the whole panel in
            // bindInsurance.
            InsuranceBean insurance = this.chatList.data != null ? this.chatList.data.insurance : null;
            bindInsurance(insurance);
            bindMoreButton(this, childData, position);
        }
    }

    /**
     * 更多按钮，仅自己发布的消息显示
     */
    private void bindMoreButton(ClassChatItemHolder holder, ClassLifeBean childData, int position) {
        // The position goes under the tv_tag key and the data bean under the default tag, and
        // onMoreClick reads both back. The button shows only when the viewer's checkinid equals
        // the message's checkinid. Any exception in that lookup leaves the flag false, so the
        // button stays hidden.
        boolean visibie = false;
        try {
            holder.moreButton.setTag(R.id.tv_tag, position);
            holder.moreButton.setTag(childData.chatListBean.data);
            if (childData.user.checkinid.equals(childData.chatListBean.data.checkinid)) {
                visibie = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.moreButton.setVisibility(visibie ? View.VISIBLE : View.GONE);
    }

    /**
     * 消息发送者信息
     */
    private void bindHeader(ClassChatItemHolder holder, boolean isAdData, ClassChatItemDataBean data, int position) {
        // With useSpecialIcon(), the avatar is swapped for a coloured icon-font badge, and the
        // nickname is replaced by a fixed title chosen by style "2", "4" or "3". For any other
        // style, only the visibility and the text size change.
        holder.userName.setText(data.nick);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.className.setVisibility(View.VISIBLE);
        if (data.useSpecialIcon()) {
            holder.iconFont.setVisibility(View.VISIBLE);
            holder.userIcon.setVisibility(View.GONE);
            // The size is reset to 18 on each bind because style "4" raises it to 22, and holders
            // are reused for other rows.
            holder.iconFont.setTextSize(18);
            if ("2".equals(data.style)) {//老师通知
                holder.userName.setText(R.string.pop_tongzhi);
                holder.iconFont.setBackgroundColor(tongzhiColor);
                holder.iconFont.setText(":");
            } else if ("4".equals(data.style)) {//食谱
                holder.userName.setText(R.string.pop_caipu);
                holder.iconFont.setTextSize(22);
                holder.iconFont.setBackgroundColor(caipuColor);
                holder.iconFont.setText("<");
            } else if ("3".equals(data.style)) {//育儿课程推荐
                holder.userName.setText(R.string.pop_kecheng);
                holder.iconFont.setBackgroundColor(kechengColor);
                holder.iconFont.setText(";");
            }
        } else {
            holder.iconFont.setVisibility(View.GONE);
            holder.userIcon.setVisibility(View.VISIBLE);
            holder.userName.setText(data.nick);
            loadImage(data.photo, holder.userIcon);
        }
    }

    /**
     * 消息正文部分
     */
    private void bindContent(ClassChatItemHolder holder, ClassLifeBean childData, ClassChatItemDataBean data, int position) {
        final Context context = itemView.getContext();
        // New recipe rows show an empty class line; every other row shows the viewcount through
        // the classchat_viewednum format.
        if (childData.isNewRecipe()) {
            holder.className.setText("");
        } else {
            String box = context.getString(R.string.classchat_viewednum, String.valueOf(data.viewcount));
            holder.className.setText(box);
        }


        // createdatetime is in seconds and is scaled to milliseconds, so "1500000000" becomes
        // 1500000000000. A result of 0 leaves the time blank.
        long millis = ParseUtil.toLong(holder.chatList.createdatetime) * 1000L;
        holder.timeText.setText(millis == 0 ? "" : DateUtil.formatTime(millis));

        //  标准化链接模式，纯图片 + 单链接
        if (data.useLinkContent()) {
            String photo = FastClickUtil.isEmpty(data.vpics) ? "" : data.vpics.get(0);
            String link = FastClickUtil.isEmpty(data.links) ? "" : data.links.get(0);
            holder.contentView.showLink(photo, link, data.content);
            // A new callback is set on each bind so the link tap refers to this row's data, not to
            // a row bound earlier.
            holder.contentView.setLinkClickCallback(new LinkClickCallback(context, data));
        } else {
            // 链接模式
            if (TextUtils.isEmpty(data.fcontent)) {
                holder.contentView.setTimelineContent(data.content);
            } else {
                ExpressionUtil.LinkBean linkinfo = new ExpressionUtil.LinkBean(data.links);
                linkinfo.ilinks = data.ilinks;
                linkinfo.ititle = data.ititle;
                linkinfo.ficon = data.ficon;
                linkinfo.ftitle = data.ftitle;
                holder.contentView.setFeatureContent(data.fcontent, linkinfo);
            }
        }
    }

    /**
     * 保障信息
     */
    private void bindInsurance(InsuranceBean insurance) {
        // On the first call, the ViewBinder is built over the timeline_item_secure container,
        // secure_layout is hidden and its background is set. Later calls, including toggles, skip
        // this setup.
        final Context context = itemView.getContext();
        if (viewHelper == null) {
            viewHelper = ViewBinder.of(itemView.findViewById(R.id.timeline_item_secure))
                    .setVisible(R.id.secure_layout, false)
                    .setBackgroundColorRes(R.id.secure_layout, R.color.background);
        }
        if (insurance == null) {
            viewHelper.setVisible(R.id.timeline_item_secure, false);
        } else {
            // The expand label gets this holder as click listener plus two tags, the ViewBinder
            // and the insurance bean, so onClick can find the bean to toggle. When isExpanded is
            // true the label shows secure_unfold, otherwise secure_fold.
            viewHelper.setVisible(R.id.timeline_item_secure, true)
                    .setVisible(R.id.secure_layout, insurance.isExpanded)// 设置是否展开
                    .setText(R.id.tv_secure_title, insurance.getShowSpan())
                    .setText(R.id.tv_secure_content, (CharSequence) insurance.content)
                    .setText(R.id.tv_secure_expand, insurance.isExpanded ?
                            (CharSequence) context.getString(R.string.secure_unfold) :
                            (CharSequence) context.getString(R.string.secure_fold))
                    .setOnClickListener(R.id.tv_secure_expand, this)
                    .setTag(R.id.tv_secure_expand, R.id.tag_container, viewHelper)
                    .setTag(R.id.tv_secure_expand, R.id.tv_tags, insurance)
                    .setOnClickListener(R.id.secure_layout, this)
                    .setTag(R.id.secure_layout, R.id.tag_container, viewHelper);
            ImageView imageView = (ImageView) viewHelper.getView(R.id.secure_image);
            ImageLoader.displayImage(context, insurance.image_url, imageView);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            Context context = v.getContext();
            switch (v.getId()) {
                case R.id.imgUserIcon:
                    // The avatar's tag holds the bean set in bind. New recipe rows open as an item
                    // click; other rows report an avatar click unless their checkinid equals "2".
                    ClassLifeBean childData = (ClassLifeBean) v.getTag();
                    if (childData.isNewRecipe()) {
                        listener.onItemClick(getContext(), (ClassLifeBean) v.getTag());
                    } else if (!childData.chatListBean.data.checkinid.equals("2")) {
                        listener.onAvatarClick(context, (ClassLifeBean) v.getTag());
                    }
                    break;
                case R.id.timeline_item:
                    onItemClick((ClassChatItemView) v);
                    break;
                case R.id.secure_layout:// 点击保障信息布局
                    listener.onSecureLayoutClick(context, chatList);
                    break;
                case R.id.timeline_item_more:
                    // Both tags come from bindMoreButton; the int cast unboxes the stored
                    // position.
                    listener.onMoreClick(this, (ClassChatItemDataBean) v.getTag(), (int) v.getTag(R.id.tv_tag));
                    break;
                case R.id.tv_secure_expand:
                    InsuranceBean insurance = (InsuranceBean) v.getTag(R.id.tv_tags);
                    toggleInsurance(insurance);
                    break;
            }
        }
    }

    /**
     * The flag is flipped on the shared bean, so the row shows the new state again when it is
     * re-bound later. Only the insurance panel is redrawn, not the whole row.
     */
    private void toggleInsurance(InsuranceBean insurance) {
        if (insurance != null) {
            insurance.isExpanded = !insurance.isExpanded;
            bindInsurance(insurance);
        }
    }

    /**
     * 列表中的内容区域部分的点击事件
     */
    private void onItemClick(ClassChatItemView itemView) {
        // The object tag was set in bind. Feed items go to onFeedItemClick; every other case goes
        // to onItemClick, including a null tag.
        ClassLifeBean item = (ClassLifeBean) itemView.getObjectTag();
        LogUtil.debug("点击item" + (item != null ? item.chatListBean : ""));
        if (item != null && item.isFeedItem()) {
            listener.onFeedItemClick(getContext(), item);
        } else {
            listener.onItemClick(getContext(), item);
        }
    }

    /**
     * 移除该位置上与后一条相同的消息，并刷新列表
     */
    public void removeDuplicates(int position) {
        // When the next row belongs to the same post, removes the rows from position on while they
        // do, comparing the row that moved into position. Example: rows 3, 4 and 5 of one post go.
        try {
            List<ClassLifeBean> childs = adapter.getItems();
            // last stays the row that started at position. It is compared against each row that
            // slides into position, and the first pass removes last itself.
            ClassLifeBean last = childs.get(position);
            ClassLifeBean current = null;
            if (position + 1 < childs.size()) {
                current = childs.get(position + 1);
            }
            while (last != null && current != null
                    && FastClickUtil.isEqual(last.chatListBean, current.chatListBean)) {
                childs.remove(position);
                if (position < childs.size()) {
                    current = childs.get(position);
                } else {
                    current = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The refresh runs even when the removal threw, for example when position is outside the
        // list.
        adapter.notifyDataSetChanged();
    }

}
