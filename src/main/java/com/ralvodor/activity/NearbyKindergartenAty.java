/*
 * Plugs into SimpleListActivity by supplying the endpoint, title, request parameters and row texts
 * for a list of nearby kindergartens. putParams adds the freshest cached fix from the enabled
 * location providers. With no fix or no permission, the request goes out without lat and lng. A
 * row tap packs the item's coordinates, name and address into a MapBean for KindergartenMapAty.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.MapBean;
import com.ralvodor.http.RequestParams;

import org.json.JSONObject;

/**
 * The kindergartens near the user's last known position; a tap shows one on the map.
 */
public class NearbyKindergartenAty extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.parent_kindergarten_nearby;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.nearby_kindergarten_title);
    }

    @Override
    protected void putParams(RequestParams params) {
        Location location = lastLocation();
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lng", location.getLongitude());
        }
    }

    /**
     * Picks the most recent fix by getTime across all enabled providers, without requesting a new
     * one; e.g. a GPS fix from 10 minutes ago loses to a network fix from 1 minute ago.
     */
    private Location lastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "kindergartenname", "name");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        String distance = text(item, "distance");
        String address = text(item, "address");
        // The distance follows the address when present, e.g. "1 Main St  350m"; without it only
        // the address shows.
        return distance.isEmpty() ? address : address + "  " + distance;
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        Intent intent = new Intent(this, KindergartenMapAty.class);
        // A missing "lat" or "lng" becomes 0, so the map then points at 0,0.
        intent.putExtra("MapBean", new MapBean(item.optDouble("lat", 0), item.optDouble("lng", 0),
                getItemTitle(item), text(item, "address")));
        startActivity(intent);
    }
}
