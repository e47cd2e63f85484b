/*
 * Shows a grid of habit-join avatars. Whether the top header and bottom block are visible depends
 * on where the row sits in the adapter's list.
 */
package com.ralvodor.module.classlife;

import android.view.View;

import com.ralvodor.R;
import com.ralvodor.bean.ClassChatItemHabitJoin;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.viewopt.ImageHabitHeadGridView;

import java.util.List;

public class HabitGridHolder extends BaseViewHolder<ClassLifeBean> {
    ImageHabitHeadGridView gridView;
    View topView, bottomView;
    private ClassListAdapter<ClassLifeBean> dataSource;

    public HabitGridHolder(View itemView) {
        super(itemView);
        gridView = (ImageHabitHeadGridView) itemView.findViewById(R.id.habit_gridview);
        topView = itemView.findViewById(R.id.tv_habit_top);
        bottomView = itemView.findViewById(R.id.view_bottom_block);
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> dataSource, Object... extraArgs) {
        // bind calls isFirst and isLast on dataSource, so this must run before the first bind.
        this.dataSource = dataSource;
    }

    @Override
    public void bind(int position, ClassLifeBean item) {
        final List<ClassChatItemHabitJoin> joins = item.joins;
        // The item's childPos is passed to the grid as its size argument.
        final int size = item.childPos;
        final boolean isLast = dataSource.isLast(position);
        // The header shows only on the adapter's first position and the bottom block only on its
        // last. The grid is also told whether this row is the last one.
        topView.setVisibility(dataSource.isFirst(position) ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(isLast ? View.VISIBLE : View.GONE);
        gridView.setData(joins, size, isLast);
    }
}
