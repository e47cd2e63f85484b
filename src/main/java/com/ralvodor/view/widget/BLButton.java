package com.ralvodor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's wide step button (a Button styled by its layout). */
public class BLButton extends Button {

    public BLButton(Context context) {
        super(context);
    }

    public BLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
