package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The habit card of a class timeline row (icon, title and text of a daily habit task). A tap on
 * the card is passed on to the row, which opens the habit.
 */
public class ClassChatHabitView extends LinearLayout {

    public ClassChatHabitView(Context context) {
        super(context);
        init();
    }

    public ClassChatHabitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClassChatHabitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // The card itself takes no clicks, so they reach the row's own listener.
        setClickable(false);
        setDuplicateParentStateEnabled(true);
    }
}
