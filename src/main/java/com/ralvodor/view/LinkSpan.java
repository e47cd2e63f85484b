package com.ralvodor.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a text that hands the click to a listener. The type says how it looks:
 * {@link #TYPE_LINK} (the default) in the link colour, {@link #TYPE_NAME} and
 * {@link #TYPE_QUOTE_NAME} in the name colour, any other type (such as -1 for a reply's body) in
 * the text's own colour. None is underlined.
 */
public class LinkSpan extends ClickableSpan {

    public static final int TYPE_LINK = 0;
    public static final int TYPE_NAME = 1;
    public static final int TYPE_QUOTE_NAME = 2;

    private static final int LINK_COLOR = 0xFF4A90E2;
    private static final int NAME_COLOR = 0xFF4A6A8C;

    private final View.OnClickListener listener;
    private final int type;

    public LinkSpan(View.OnClickListener listener) {
        this(listener, TYPE_LINK);
    }

    public LinkSpan(View.OnClickListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (type == TYPE_LINK) {
            ds.setColor(LINK_COLOR);
        } else if (type == TYPE_NAME || type == TYPE_QUOTE_NAME) {
            ds.setColor(NAME_COLOR);
        }
        ds.setUnderlineText(false);
    }
}
