package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Body of a class timeline row. It carries the row's data item in its own field, so the view's
 * tags stay free for the listeners that are set on it.
 */
public class ClassChatItemView extends LinearLayout {

    private Object objectTag;

    public ClassChatItemView(Context context) {
        super(context);
    }

    public ClassChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setObjectTag(Object objectTag) {
        this.objectTag = objectTag;
    }

    public Object getObjectTag() {
        return objectTag;
    }
}
