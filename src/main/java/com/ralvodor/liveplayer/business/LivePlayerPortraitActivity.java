package com.ralvodor.liveplayer.business;

import android.content.pm.ActivityInfo;

/**
 * The live player upright (programmes filmed portrait).
 */
public class LivePlayerPortraitActivity extends LivePlayerActivity {

    @Override
    protected int getPlayerOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
