package com.ralvodor.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose clickable spans take taps, while a tap beside them goes on to the row that holds
 * the text, so a list item stays clickable around its links.
 */
public class TextViewConsume extends TextView {

    private boolean linkHit;

    public TextViewConsume(Context context) {
        super(context);
    }

    public TextViewConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        if (getMovementMethod() instanceof LocalLinkMovementMethod) {
            // Only a touch on a span is kept; the rest reaches the parent.
            return linkHit;
        }
        return handled;
    }

    @Override
    public boolean hasFocusable() {
        // Links must not make the row that holds this text lose its own clicks.
        return false;
    }

    /**
     * Link movement that clicks the span under the finger and tells the TextViewConsume that a
     * span was hit.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout == null) {
                    return false;
                }
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] spans = x <= layout.getLineRight(line)
                        ? buffer.getSpans(offset, offset, ClickableSpan.class) : new ClickableSpan[0];
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget);
                        Selection.removeSelection(buffer);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                    }
                    if (widget instanceof TextViewConsume) {
                        ((TextViewConsume) widget).linkHit = true;
                    }
                    return true;
                }
                Selection.removeSelection(buffer);
                return false;
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
