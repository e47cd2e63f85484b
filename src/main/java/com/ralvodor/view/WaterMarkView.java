/*
 * Draws a picture stretched over the view with a watermark in its bottom right corner: a logo
 * scaled to a fixed height, a line of text to its right, and a translucent strip behind both.
 * WaterMarkView holds only the drawable made by setWaterMark, and on each draw sets its bounds to
 * the view's size before drawing it. The drawable itself needs only bounds and a canvas, so it can
 * also draw onto a bitmap's canvas.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows a picture with a watermark: a logo and a line of text in the bottom right corner. The
 * drawing itself is {@link WaterMarkDrawable}, which can also be drawn on a bitmap to save the
 * marked picture.
 */
public class WaterMarkView extends View {

    /**
     * Null until setWaterMark is first called; until then onDraw draws nothing.
     */
    private WaterMarkDrawable drawable;

    public WaterMarkView(Context context) {
        super(context);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaterMark(Bitmap picture, Bitmap logo, String text) {
        // Each call builds a fresh drawable, so alpha or colour filter set on the old one is not
        // carried over; the text is set after construction because the constructor takes only the
        // bitmaps.
        drawable = new WaterMarkDrawable(getContext(), picture, logo);
        drawable.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            // Bounds are reset on every draw so the drawable follows the view's current size after
            // a layout change.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

    /**
     * The picture scaled to the bounds, with the logo and {@link #text} in the bottom right
     * corner on a translucent strip.
     */
    public static class WaterMarkDrawable extends Drawable {

        /** Text drawn beside the logo, such as the kindergarten's name. */
        public String text;

        private final Bitmap picture;
        private final Bitmap logo;
        private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Both sizes are in pixels, converted from dp at the device density: at density 2, margin
         * is 16 and logoHeight is 40.
         */
        private final float margin;
        private final float logoHeight;

        public WaterMarkDrawable(Context context, Bitmap picture, Bitmap logo) {
            this.picture = picture;
            this.logo = logo;
            float density = context.getResources().getDisplayMetrics().density;
            margin = 8 * density;
            logoHeight = 20 * density;
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    context.getResources().getDisplayMetrics()));
            textPaint.setShadowLayer(2 * density, 0, 0, 0x80000000);
            stripPaint.setColor(0x40000000);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (picture != null && !picture.isRecycled()) {
                // A null source rect draws the whole picture stretched to the bounds, so its
                // aspect ratio is not kept.
                canvas.drawBitmap(picture, null, bounds, bitmapPaint);
            }
            // Example at density 2 with bounds 0,0,1000,800, a 100x50 logo and text 60 wide: right
            // 984, bottom 784, logoWidth 40*100/50 = 80, gap 8, left 984-60-8-80 = 836, top 744;
            // the strip then spans 828,736 to 992,792.
            float right = bounds.right - margin;
            float bottom = bounds.bottom - margin;
            float textWidth = TextUtils.isEmpty(text) ? 0 : textPaint.measureText(text);
            float logoWidth = 0;
            if (logo != null && !logo.isRecycled() && logo.getHeight() > 0) {
                // Keeps the logo's aspect ratio at the fixed height; the height check avoids a
                // division by zero.
                logoWidth = logoHeight * logo.getWidth() / logo.getHeight();
            }
            if (textWidth == 0 && logoWidth == 0) {
                return;
            }
            // Half a margin separates logo and text only when both are shown.
            float gap = textWidth > 0 && logoWidth > 0 ? margin / 2 : 0;
            float left = right - textWidth - gap - logoWidth;
            float top = bottom - logoHeight;
            // The strip reaches half a margin past the content on every side.
            canvas.drawRect(left - margin / 2, top - margin / 2, right + margin / 2, bottom + margin / 2, stripPaint);
            if (logoWidth > 0) {
                canvas.drawBitmap(logo, null, new RectF(left, top, left + logoWidth, bottom), bitmapPaint);
            }
            if (textWidth > 0) {
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Places the baseline so the text's vertical middle lines up with the middle of
                // the logo's height; font metrics top is negative, which is why it is subtracted.
                float baseline = top + (logoHeight - fm.bottom - fm.top) / 2;
                canvas.drawText(text, right - textWidth, baseline, textPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha reaches the bitmaps and the text; the strip keeps its own colour.
            bitmapPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            bitmapPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
