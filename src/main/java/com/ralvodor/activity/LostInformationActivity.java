/*
 * Fetches one lost-child notice using the intent's "type" and "item_number" and fills the shared
 * simple-info layout with it. processBiz sends the request with a loading indicator. On success,
 * show parses the JSON reply: it puts the error message in the title when errcode is non-zero, and
 * otherwise writes the title, the time and place, the content and one image view per picture URL.
 * A network failure and an unparseable reply end in the same connection-failure toast.
 */
package com.ralvodor.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A notice about a lost child ("type", "item_number"): its title, time and place, text and
 * pictures.
 */
public class LostInformationActivity extends SimpleTitleActivity {

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_info);
    }

    /**
     * Being protected and non-final, this can be overridden to give the same screen another title;
     * findViewById passes it to setupTitle.
     */
    protected int getTitleRes() {
        return R.string.lost_information_title;
    }

    @Override
    protected void findViewById() {
        setupTitle(getTitleRes());
    }

    @Override
    protected void processBiz() {
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("type", getIntent().getStringExtra("type"));
        params.put("item_number", getIntent().getStringExtra("item_number"));
        HttpManager.getInstance().request(R.string.parent_lost_info, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                show(response);
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(LostInformationActivity.this, R.string.connect_failuer_toast);
            }
        });
    }

    private void show(String response) {
        JSONObject data;
        try {
            JSONObject root = new JSONObject(response);
            // A missing errcode counts as 0, i.e. success; any other value puts errmsg in the
            // title and leaves the rest of the layout untouched.
            if (root.optInt("errcode", 0) != 0) {
                ((TextView) findViewById(R.id.text_title)).setText(root.optString("errmsg"));
                return;
            }
            // optJSONObject gives null when "data" is missing or is not an object, and the null
            // check below then stops without filling anything.
            data = root.optJSONObject("data");
        } catch (Exception e) {
            ToastUtil.show(this, R.string.connect_failuer_toast);
            return;
        }
        if (data == null) {
            return;
        }
        ((TextView) findViewById(R.id.text_title)).setText(data.optString("title"));
        String time = data.optString("time");
        // The place comes from "address", falls back to "position" and then to an empty string;
        // e.g. time "10:00" with address "Park Gate" gives "10:00  Park Gate", and no place gives
        // just "10:00".
        String place = data.optString("address", data.optString("position"));
        ((TextView) findViewById(R.id.text_tip)).setText(TextUtils.isEmpty(place) ? time : time + "  " + place);
        ((TextView) findViewById(R.id.text_content)).setText(data.optString("content"));
        LinearLayout pictures = (LinearLayout) findViewById(R.id.lin_container);
        // The container is cleared first so it holds only the pictures of this reply.
        pictures.removeAllViews();
        JSONArray pics = data.optJSONArray("pics");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            // Each picture is full width and 240dp high, with an 8dp gap above it, converted to
            // pixels for the screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 240));
            lp.topMargin = DensityUtil.dip2px(this, 8);
            pictures.addView(image, lp);
            // Glide loads each URL asynchronously into its view, tied to this activity's
            // lifecycle.
            Glide.with(this).load(pics.optString(i)).into(image);
        }
        // With no "pics" array, or an empty one, no child is added and the container is hidden.
        pictures.setVisibility(pictures.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
