/*
 * Shows one kindergarten's name, address and coordinates from the intent's serialized MapBean and,
 * on the button, hands a geo URI to whichever app handles ACTION_VIEW. findViewById stores the
 * bean in the map field, and onClick reads that field again. When the extra is missing or of
 * another type, map stays null, the text views keep their layout text and the button is hidden.
 */
package com.ralvodor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.MapBean;
import com.ralvodor.util.ToastUtil;

import java.util.Locale;

/**
 * Where a kindergarten is ("MapBean": name, address, position); the button shows it in the
 * device's map app.
 */
public class KindergartenMapAty extends SimpleTitleActivity {

    private MapBean map;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_info);
    }

    @Override
    protected void findViewById() {
        Object bean = getIntent().getSerializableExtra("MapBean");
        // The instanceof test turns both a missing extra (null) and a wrong type into null instead
        // of a ClassCastException.
        map = bean instanceof MapBean ? (MapBean) bean : null;
        setupTitle(R.string.kindergarten_map_title);
        TextView title = (TextView) findViewById(R.id.text_title);
        TextView tip = (TextView) findViewById(R.id.text_tip);
        TextView content = (TextView) findViewById(R.id.text_content);
        if (map != null) {
            title.setText(map.title);
            tip.setText(map.address);
            // Locale.US keeps the decimal point a dot whatever the device language; e.g. 31.2 and
            // 121.5 show as "31.200000, 121.500000".
            content.setText(String.format(Locale.US, "%.6f, %.6f", map.lat, map.lng));
        }
        TextView button = (TextView) findViewById(R.id.btn_ok);
        button.setText(R.string.kindergarten_open_map);
        button.setVisibility(map != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok && map != null) {
            // The title is URL-encoded so spaces or parentheses in it cannot break the query; a
            // null title gives an empty label.
            String label = Uri.encode(map.title == null ? "" : map.title);
            // The coordinates appear twice: once as the map centre and once in q=, where the
            // bracketed label names the pin.
            Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", map.lat, map.lng, map.lat, map.lng, label));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(this, R.string.kindergarten_no_map_app);
            }
        } else {
            super.onClick(v);
        }
    }
}
