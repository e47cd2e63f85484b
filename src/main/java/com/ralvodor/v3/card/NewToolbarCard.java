package com.ralvodor.v3.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;

/**
 * One row of the "me" page: an icon, a label, an optional row of items from an adapter (e.g. the
 * latest memories) and a red dot at the right end.
 */
public class NewToolbarCard extends LinearLayout {

    private final ImageView leftIcon;
    private final TextView barText;
    private final LinearLayout itemsLayout;
    private final TextView tv_circle_dot;

    public NewToolbarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundResource(R.color.white);

        leftIcon = new ImageView(context);
        addView(leftIcon, new LayoutParams(pad * 2, pad * 2));
        barText = new TextView(context);
        barText.setTextColor(ContextCompat.getColor(context, R.color.six3));
        barText.setPadding(pad, 0, pad, 0);
        addView(barText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        itemsLayout = new LinearLayout(context);
        itemsLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(itemsLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tv_circle_dot = new TextView(context);
        tv_circle_dot.setText("\u25CF");
        tv_circle_dot.setTextColor(ContextCompat.getColor(context, R.color._d75555));
        tv_circle_dot.setVisibility(GONE);
        addView(tv_circle_dot);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setBarText(String text) {
        barText.setText(text);
    }

    /** visibility: View.VISIBLE or View.GONE. */
    public void setRightDot(int visibility) {
        tv_circle_dot.setVisibility(visibility);
    }

    public TextView getTv_circle_dot() {
        return tv_circle_dot;
    }

    /** Shows one view of the adapter for each of its rows; null or an empty adapter shows none. */
    public void setAdapter(BaseAdapter adapter) {
        itemsLayout.removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            itemsLayout.addView(adapter.getView(i, null, itemsLayout));
        }
    }
}
