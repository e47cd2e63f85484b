/*
 * Draws and hit-tests with the same 27 equal rows, one per LETTERS entry, so the row touched is
 * the letter drawn there.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The A–Z column beside a contact list: touching a letter tells the listener that letter. */
public class QuickAlphabeticBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterListener {
        void onLetter(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterListener listener;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterListener(OnLetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // Baselines sit a fifth of a row above each row's bottom: a 540 px bar has 20 px rows,
            // so A's baseline is at 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at y 130 of 540 gives 6.5, truncated to 6, so G; a y at or past the bottom gives
        // 27 or more and is dropped.
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        // Every event but ACTION_UP reports, so a drag repeats the call on each move, whether or
        // not the letter changed.
        if (listener != null && i >= 0 && i < LETTERS.length && event.getAction() != MotionEvent.ACTION_UP) {
            listener.onLetter(LETTERS[i]);
        }
        return true;
    }
}
