/*
 * Backs the hot-topics list, which mixes topic rows and ad rows. Topic rows show the title, plate
 * name and reply count; ad rows show the first cover picture. Every row is tagged with its item
 * and shares this adapter as its click listener. A tap first reports ad statistics through the
 * callback when the row is an ad, then asks the presenter to open the item. setup must be called
 * before any row is tapped, because onClick uses the presenter.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvodor.R;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.itembean.DiscoveryItemBean.HotTopicItem;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;
import com.ralvodor.tracker.time.TimeTracker;
import com.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * The hot topics: a topic row shows its title, plate and reply count and opens the post; an ad
 * row shows the ad's picture, opens its link and hands the click's statistics to the page.
 */
public class HotTopicAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private final List<HotTopicItem> items;
    /**
     * presenter and adCallback are not set by the constructor; setup supplies them.
     */
    private DiscoveryPresenter presenter;
    private AdAnalysisManager.AdEventCallback adCallback;

    public HotTopicAdapter(Context context, List<HotTopicItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setup(DiscoveryPresenter presenter, AdAnalysisManager.AdEventCallback adCallback) {
        this.presenter = presenter;
        this.adCallback = adCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HotTopicItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list hand back a recycled view only to a row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks an ad row and 0 a topic row; this must match the branch in getView that picks
        // the layout.
        return getItem(position).ad != null ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotTopicItem item = getItem(position);
        if (item.ad != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_discovery_home_section_ad_big_img, parent, false);
            }
            // Shows the first cover; when covers is null or empty, an empty string is passed to
            // the image loader.
            String cover = item.ad.covers == null || item.ad.covers.isEmpty() ? "" : item.ad.covers.get(0);
            // The cast to Object selects the loader's overload that takes an Object source.
            ImageLoader.displayImage(context, (Object) cover, (ImageView) convertView.findViewById(R.id.iv_cover));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line_row, parent, false);
            }
            ViewBinder.of(convertView).setText(R.id.text1, item.title)
                    .setText(R.id.text2, item.plate_name + "  " + context.getString(R.string.reply_count_text, String.valueOf(item.replys)));
        }
        // Stores the item on the row under the img_item key so the shared onClick can tell which
        // item was tapped.
        convertView.setTag(R.id.img_item, item);
        // One listener, the adapter itself, serves every row.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        HotTopicItem item = (HotTopicItem) v.getTag(R.id.img_item);
        // Statistics are sent only for an ad row and only when a callback was set; the item is
        // opened in either case.
        if (item.ad != null && adCallback != null) {
            HashMap<String, String> params = new HashMap<>();
            // start_time is taken when the tap happens.
            params.put("start_time", String.valueOf(TimeTracker.currentTime()));
            params.put("ad_action", "1");
            params.put("ad_id", String.valueOf(item.ad.id));
            params.put("ad_position", String.valueOf(item.ad.position));
            params.put("ad_source", "0");
            // ad_type is the item's type plus 3; for example, type 2 is sent as "5".
            params.put("ad_type", String.valueOf(item.type + 3));
            params.put("ad_url", item.ad.link);
            adCallback.onAdEvent(params);
        }
        presenter.openTopic(v.getContext(), item);
    }
}
