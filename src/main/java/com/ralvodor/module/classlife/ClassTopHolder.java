/*
 * Binds one pinned-post row in the class list and reports taps on it. When the bean's localType is
 * 1, bind shows the fixed classchat_alltop text in topTextColor and hides the divider and arrow.
 * Otherwise it shows the post content with expressions parsed. The top line, block and pinned icon
 * appear only for childPos 0. The bound ClassChatListBean is kept as a view tag and passed to the
 * TopItemClickListener taken from setAdapter.
 */
package com.ralvodor.module.classlife;

import android.view.View;

import com.ralvodor.R;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.TextViewConsume;

public class ClassTopHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {
    private TextViewConsume contentView;
    private View dividerView, arrowView;
    private View topMsgView, blockView, topLineView;
    /**
     * contentColor is read from resources in the constructor; topTextColor is a fixed ARGB value
     * used only for localType 1 rows.
     */
    private int contentColor, topTextColor = 0xffb4b5b6;

    private TopItemClickListener listener;

    public ClassTopHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.textMesContent);
        dividerView = itemView.findViewById(R.id.item_divider);
        arrowView = itemView.findViewById(R.id.icon_arrow);
        contentColor = getContext().getResources().getColor(R.color.text_item_content);
        topMsgView = itemView.findViewById(R.id.tv_icon_top_msg);
        blockView = itemView.findViewById(R.id.view_block);
        topLineView = itemView.findViewById(R.id.line_top);

        View topItemView = itemView.findViewById(R.id.class_toplist_item);
        topItemView.setOnClickListener(this);
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> adapter, Object... args) {
        // The listener comes from the second extra argument; with fewer than two arguments it
        // stays unset and taps are ignored.
        if (args != null) {
            if (args.length > 1) {
                if (args[1] instanceof TopItemClickListener) {
                    listener = (TopItemClickListener) args[1];
                }
            }
        }
    }

    @Override
    public void bind(int position, ClassLifeBean data) {
        ClassChatListBean topItemBean = data.topItemBean;
        ClassChatItemDataBean dataBean = topItemBean.data;
        // Each branch sets visibility and colour both ways because a recycled row keeps the state
        // of its previous bind.
        if (topItemBean.localType == 1) {
            dividerView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            contentView.setTextColor(topTextColor);
            contentView.setText(R.string.classchat_alltop);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            contentView.setTextColor(contentColor);
            // A missing data bean shows empty text.
            String content = dataBean != null ? dataBean.content : "";
            ExpressionUtil.getInstance(getContext()).setText(contentView, content);
        }
        if (data.childPos == 0) {
            topLineView.setVisibility(View.VISIBLE);
            blockView.setVisibility(View.VISIBLE);
            topMsgView.setVisibility(View.VISIBLE);
        } else {
            topLineView.setVisibility(View.GONE);
            blockView.setVisibility(View.GONE);
            topMsgView.setVisibility(View.GONE);
        }
        // onClick reads this bean back from the clicked view's R.id.class_toplist_item tag.
        itemView.setTag(R.id.class_toplist_item, topItemBean);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setAdapter has supplied a listener.
        if (listener != null) {
            int id = v.getId();
            switch (id) {
                case R.id.class_toplist_item:
                    ClassChatListBean topItemBean = (ClassChatListBean) v.getTag(R.id.class_toplist_item);
                    listener.onTopItemClick(topItemBean);
                    break;
            }
        }
    }
    public interface TopItemClickListener {
        void onTopItemClick(ClassChatListBean topData1);
    }
}
