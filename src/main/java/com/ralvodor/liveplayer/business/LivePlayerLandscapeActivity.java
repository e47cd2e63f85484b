package com.ralvodor.liveplayer.business;

import android.content.pm.ActivityInfo;

/**
 * The live player across the screen (programmes filmed landscape).
 */
public class LivePlayerLandscapeActivity extends LivePlayerActivity {

    @Override
    protected int getPlayerOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
