package com.ralvodor.event;

import android.content.Intent;

/**
 * A result for the screens below the one that posts it: they set it as their own result
 * (resultCode, with data when there is some; a negative code sets nothing).
 */
public class ActivityResultEvent {
    public final int resultCode;
    public final Intent data;

    public ActivityResultEvent(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
