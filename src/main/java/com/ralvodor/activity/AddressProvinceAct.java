/*
 * Uses one list screen for two levels of areas. provinceId is null while provinces are shown and
 * holds the chosen province while its cities are shown. putParams, onItemClick and onBackPressed
 * all branch on it, and each switch of level calls reload.
 */
package com.ralvodor.activity;

import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.http.RequestParams;

import org.json.JSONObject;

/**
 * Picks where the user lives: the provinces, then the cities of the chosen one. The choice goes
 * back as result 999 with "pid" and "cid" (and their names "province", "city").
 */
public class AddressProvinceAct extends SimpleListActivity {

    private String provinceId;
    private String provinceName;

    @Override
    protected int getEndpoint() {
        return R.string.parent_area_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.address_province_title);
    }

    @Override
    protected boolean isPaged() {
        return false;
    }

    @Override
    protected void putParams(RequestParams params) {
        // "0" is sent while no province is chosen; after that, the chosen province's id is sent.
        params.put("pid", provinceId == null ? "0" : provinceId);
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "name", "title");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        String id = text(item, "id", "areaid");
        String name = getItemTitle(item);
        // The first tap stores the province and moves to its cities. The second tap returns both
        // levels and closes the screen.
        if (provinceId == null) {
            provinceId = id;
            provinceName = name;
            setTitleText(name);
            reload();
        } else {
            Intent data = new Intent();
            data.putExtra("pid", provinceId);
            data.putExtra("cid", id);
            data.putExtra("province", provinceName);
            data.putExtra("city", name);
            setResult(999, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the city level returns to the province list instead of leaving the screen.
        if (provinceId != null) {
            provinceId = null;
            provinceName = null;
            setTitleText(getScreenTitle());
            reload();
        } else {
            super.onBackPressed();
        }
    }
}
