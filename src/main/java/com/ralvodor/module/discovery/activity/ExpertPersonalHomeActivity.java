/*
 * Reuses the special-topic screen for an expert: it swaps in its own endpoint, title and id key.
 * It adds an introduction header above the listed posts. Once the list has loaded, it fills the
 * title and that header from the response's data.expert object.
 */
package com.ralvodor.module.discovery.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.util.DensityUtil;

import org.json.JSONObject;

/**
 * An expert's page ("expertid"): the expert's name and introduction, then their articles, listed
 * and opened as a special topic's posts are.
 */
public class ExpertPersonalHomeActivity extends SpecialTopicActivity {

    @Override
    protected int getEndpoint() {
        return R.string.api_parent_v1_expert_detail;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.expert_home_title);
    }

    private TextView introView;

    @Override
    protected void findViewById() {
        super.findViewById();
        introView = new TextView(this);
        // The 16dp padding is converted to pixels for the current screen density.
        int padding = DensityUtil.dip2px(this, 16);
        introView.setPadding(padding, padding, padding, padding);
        introView.setTextColor(0xFF555555);
        // The header starts hidden and is shown only after a non-empty introduction arrives in
        // onListLoaded.
        introView.setVisibility(View.GONE);
        // Added as a non-selectable header, so taps on it are not handled as list items.
        listView.addHeaderView(introView, null, false);
    }

    @Override
    protected String getIdKey() {
        return "expertid";
    }

    @Override
    protected void onListLoaded(JSONObject root) {
        // If data or expert is missing, the screen keeps its default title and the header stays
        // hidden. Because super is not called, the topic-title handling of the parent screen does
        // not run here.
        JSONObject data = root.optJSONObject("data");
        JSONObject expert = data != null ? data.optJSONObject("expert") : null;
        if (expert != null) {
            setTitleText(text(expert, "name", "nick"));
            String intro = text(expert, "intro", "description");
            introView.setText(intro);
            // An empty introduction keeps the header gone, so no padded blank band appears above
            // the posts.
            introView.setVisibility(intro.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "summary", "createdatetime");
    }
}
