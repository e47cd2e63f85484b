package com.ralvodor.view.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Kindergarten header floating over the top of the class timeline: the kindergarten's logo
 * picture and name in its own colours. It follows a block of the same height at the top of the
 * list: as the list scrolls, {@link #updatePosition(Rect, Point, int)} moves it along and fades it
 * out.
 */
public class TimelineHomeHeader extends FrameLayout {

    private final ImageView logoView;
    private final TextView nameView;

    public TimelineHomeHeader(Context context) {
        this(context, null);
    }

    public TimelineHomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(logoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nameView.setTextColor(0xFFFFFFFF);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        nameView.setPadding(padding, padding, padding, padding);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
    }

    /**
     * Shows a kindergarten's style.
     *
     * @param logo            the header picture
     * @param kindergartenName shown over the picture
     * @param backgroundColor behind the picture
     * @param textColor       of the name
     */
    public void bindStyle(Bitmap logo, String kindergartenName, int backgroundColor, int textColor) {
        setBackgroundColor(backgroundColor);
        logoView.setImageBitmap(logo);
        nameView.setText(kindergartenName);
        nameView.setTextColor(textColor);
    }

    /** Shows the name of the class in view (until a kindergarten's style names the kindergarten). */
    public void setName(CharSequence name) {
        nameView.setText(name);
    }

    /**
     * Moves the header to the block in the list it stands for.
     *
     * @param visibleRect the block's visible part, in screen coordinates
     * @param blockOrigin the block's top left corner, in screen coordinates
     * @param blockHeight the block's full height
     */
    public void updatePosition(Rect visibleRect, Point blockOrigin, int blockHeight) {
        View parent = (View) getParent();
        if (parent == null || blockHeight <= 0) {
            return;
        }
        int[] parentOrigin = new int[2];
        parent.getLocationOnScreen(parentOrigin);
        int visibleHeight = Math.max(0, Math.min(visibleRect.height(), blockHeight));
        if (visibleHeight == 0) {
            // The block has scrolled out of sight: the header goes up with it.
            setTranslationY(-getHeight());
            setAlpha(0f);
            return;
        }
        int top = blockOrigin.y - parentOrigin[1] - getTop();
        setTranslationY(Math.min(0, top));
        setAlpha((float) visibleHeight / blockHeight);
    }
}
