/*
 * Shows headlines as single-line rows in a ViewFlipper. setHeadlines clears the old rows, adds one
 * ellipsized TextView per headline with a click that reports its position and headline, and starts
 * flipping only when there are at least two. clear stops the flipping and removes every row.
 */
package com.ralvodor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvodor.bean.HeadLineListBean.DataBean.HeadlineBean;

import java.util.List;

/**
 * The headlines, one line at a time, turning to the next every few seconds; a tap on a line tells
 * the listener which headline it is.
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, HeadlineBean bean);
    }

    private OnItemClickListener listener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three seconds between turns.
        setFlipInterval(3000);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Removes the headlines. */
    public void clear() {
        // Flipping is stopped before the rows go, so no turn runs over an empty flipper.
        stopFlipping();
        removeAllViews();
    }

    public void setHeadlines(final List<HeadlineBean> headlines) {
        clear();
        for (int i = 0; i < headlines.size(); i++) {
            final int position = i;
            TextView line = new TextView(getContext());
            line.setText(headlines.get(i).title);
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setHeadlines still
                    // receives the taps.
                    if (listener != null) {
                        listener.onItemClick(position, headlines.get(position));
                    }
                }
            });
            addView(line);
        }
        // With one headline nothing would change, so flipping starts only for two or more.
        if (headlines.size() > 1) {
            startFlipping();
        }
    }
}
