package com.ralvodor.viewopt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.bean.ClassChatItemHabitJoin;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;

import java.util.List;

/**
 * One row of up to seven avatars (with nicknames) of the people who joined a habit. Long lists
 * are shown over several rows, each row showing its own seven.
 */
public class ImageHabitHeadGridView extends LinearLayout {

    public static final int PER_ROW = 7;

    public ImageHabitHeadGridView(Context context) {
        super(context);
        init();
    }

    public ImageHabitHeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * @param joins  the joins of this row (seven or fewer), or the whole list, of which the row
     *               shows its own seven
     * @param row    the row's index in the whole list; with a row's own joins it is not needed
     * @param isLast whether this is the habit's last row, which gets room below it
     */
    public void setData(List<ClassChatItemHabitJoin> joins, int row, boolean isLast) {
        removeAllViews();
        int start = 0;
        int size = joins == null ? 0 : joins.size();
        if (size > PER_ROW) {
            start = Math.max(0, row) * PER_ROW;
        }
        int end = Math.min(size, start + PER_ROW);
        float density = getResources().getDisplayMetrics().density;
        int avatarSize = (int) (36 * density);
        for (int i = start; i < end; i++) {
            ClassChatItemHabitJoin join = joins.get(i);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView avatar = new RoundedCornerImageView(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(avatar, new LayoutParams(avatarSize, avatarSize));
            if (!TextUtils.isEmpty(join.photo)) {
                ImageLoader.displayImage(getContext(), join.photo, avatar);
            }
            TextView name = new TextView(getContext());
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            name.setTextColor(0xFF999999);
            name.setGravity(Gravity.CENTER);
            name.setText(join.nick);
            cell.addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Empty cells keep the avatars of a short last row in their columns.
        for (int i = end - start; i < PER_ROW; i++) {
            addView(new LinearLayout(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), isLast ? (int) (10 * density) : 0);
    }
}
