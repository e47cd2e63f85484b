/*
 * Shows location-setup steps with a button that opens the system location settings. Location is
 * checked on every resume. So when the user turns it on and comes back, NearbyKindergartenAty is
 * started and this screen closes.
 */
package com.ralvodor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.util.LocationUtil;

/**
 * Asks the user to switch location on (the button opens the system setting). Once it is on, the
 * nearby kindergartens open in its place.
 */
public class GpsGuideAty extends SimpleTitleActivity {

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_info);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.gps_guide_title);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.gps_guide_tip);
        ((TextView) findViewById(R.id.text_content)).setText(R.string.gps_guide_steps);
        TextView button = (TextView) findViewById(R.id.btn_ok);
        button.setText(R.string.gps_guide_open);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when the user returns from the settings screen, which is how enabling location
        // there leads on automatically.
        if (LocationUtil.isLocationEnabled(this)) {
            startActivity(new Intent(this, NearbyKindergartenAty.class));
            // Finished so that going back from the nearby list skips this guide.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            try {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (ActivityNotFoundException e) {
                // Used when no app on the device handles the location-settings action.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        } else {
            super.onClick(v);
        }
    }
}
