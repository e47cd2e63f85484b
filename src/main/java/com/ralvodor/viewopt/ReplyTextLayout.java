package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small button of a timeline row (like, reply): an icon and a label side by side. The icon is a
 * drawable shown by its own view, so it can be animated apart from the label.
 */
public class ReplyTextLayout extends LinearLayout {

    private final TextView iconText;
    private final TextView textView;

    public ReplyTextLayout(Context context) {
        this(context, null);
    }

    public ReplyTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int iconSize = (int) (16 * density);

        iconText = new TextView(context);
        addView(iconText, new LayoutParams(iconSize, iconSize));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0xFF333333);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) (4 * density);
        addView(textView, textParams);
    }

    /**
     * Sets the icon drawable and the label string.
     */
    public void setContent(int iconRes, int textRes) {
        setIconText(iconRes);
        textView.setText(textRes);
    }

    /**
     * Sets the icon drawable.
     */
    public void setIconText(int iconRes) {
        iconText.setBackgroundResource(iconRes);
    }

    /**
     * Sets the icon drawable and the label colour.
     */
    public void setIconStyle(int iconRes, int textColor) {
        setIconText(iconRes);
        textView.setTextColor(textColor);
    }

    /**
     * Sets the label colour.
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * The view that shows the icon.
     */
    public TextView getIconText() {
        return iconText;
    }

    public TextView getTextView() {
        return textView;
    }
}
