package com.ralvodor.v3.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;

/**
 * One row of the class shortcuts: a divider line (id line) above a label and a tip at the right.
 */
public class ToolbarCard extends LinearLayout {

    private final TextView barText;
    private final TextView tipText;

    public ToolbarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.white);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        View line = new View(context);
        line.setId(R.id.line);
        line.setBackgroundResource(R.color.background);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        barText = new TextView(context);
        barText.setTextColor(ContextCompat.getColor(context, R.color.six3));
        row.addView(barText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tipText = new TextView(context);
        row.addView(tipText);
    }

    public void setBarText(String text) {
        barText.setText(text);
    }

    /** The tip at the right end, with the count of new items after it (0: no count). */
    public void setTip(String tip, int count) {
        tipText.setText(count > 0 ? tip + " " + count : tip);
    }
}
