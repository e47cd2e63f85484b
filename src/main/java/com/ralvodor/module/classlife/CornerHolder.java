/*
 * Draws the rounded top or bottom edge of a grouped block. Each item's isCornerTop and
 * isCornerBottom flags decide which strip is shown, and an unset flag hides its strip with GONE.
 */
package com.ralvodor.module.classlife;

import android.view.View;

import com.ralvodor.R;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.adapter.BaseViewHolder;

public class CornerHolder extends BaseViewHolder<ClassLifeBean> {
    View topView, bottomView;

    public CornerHolder(View itemView) {
        super(itemView);
        topView = itemView.findViewById(R.id.view_top);
        bottomView = itemView.findViewById(R.id.view_bottom);
    }

    @Override
    public void bind(int position, ClassLifeBean t) {
        topView.setVisibility(t.isCornerTop ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(t.isCornerBottom ? View.VISIBLE : View.GONE);
    }
}
