package com.ralvodor.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.view.TextFont;

/**
 * Dresses a title-bar button as an icon with a label. The button is either one text view, which
 * shows the icon glyph in the icon font (or the label when the font is missing), or a layout
 * holding an icon-font view (TextFont) and a label text view.
 */
public class IconFontHelper {

    private final View button;
    private TextView single;
    private TextView iconView;
    private TextView labelView;
    private boolean singleShowsIcon;

    public IconFontHelper(View button) {
        this.button = button;
        if (button instanceof TextView) {
            single = (TextView) button;
        } else if (button instanceof ViewGroup) {
            findViews((ViewGroup) button);
        }
    }

    private void findViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextFont && iconView == null) {
                iconView = (TextView) child;
            } else if (child instanceof TextView && labelView == null) {
                labelView = (TextView) child;
            } else if (child instanceof ViewGroup) {
                findViews((ViewGroup) child);
            }
        }
    }

    /** Sets the icon's glyph and the label text labelRes, which is also the button's description. */
    public IconFontHelper setIcon(String glyph, int labelRes) {
        if (button == null) {
            return this;
        }
        Context context = button.getContext();
        String label = context.getString(labelRes);
        button.setContentDescription(label);
        if (single != null) {
            Typeface iconFont = TextFont.IconFontHelper.getTypeface(context);
            singleShowsIcon = iconFont != Typeface.DEFAULT;
            if (singleShowsIcon) {
                single.setTypeface(iconFont);
                single.setText(glyph);
            } else {
                single.setText(label);
            }
        } else {
            if (iconView != null) {
                iconView.setText(glyph);
            }
            if (labelView != null) {
                labelView.setText(label);
            }
        }
        return this;
    }

    public IconFontHelper setColors(ColorStateList iconColor, ColorStateList labelColor) {
        TextView icon = getIconView();
        if (icon != null && iconColor != null) {
            icon.setTextColor(iconColor);
        }
        TextView label = getLabelView();
        if (label != null && labelColor != null) {
            label.setTextColor(labelColor);
        }
        return this;
    }

    /** Text sizes in pixels, as read from dimension resources. */
    public IconFontHelper setSizes(float iconSize, float labelSize) {
        TextView icon = getIconView();
        if (icon != null && iconSize > 0) {
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        }
        TextView label = getLabelView();
        if (label != null && labelSize > 0) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        }
        return this;
    }

    /** Finishes the button; a typeface, when given, replaces the icon font of the icon. */
    public void apply(Typeface typeface) {
        TextView icon = getIconView();
        if (icon != null && typeface != null) {
            icon.setTypeface(typeface);
        }
        if (button != null) {
            button.requestLayout();
        }
    }

    private TextView getIconView() {
        return iconView != null ? iconView : (singleShowsIcon ? single : null);
    }

    private TextView getLabelView() {
        return labelView != null ? labelView : (singleShowsIcon ? null : single);
    }
}
