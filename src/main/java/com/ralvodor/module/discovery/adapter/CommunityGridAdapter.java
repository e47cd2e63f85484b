/*
 * Backs a grid of community plates: each cell shows the plate's photo and name. A tap on the
 * cell's container hands the plate id to the presenter, which opens that plate. The adapter keeps
 * the list it was given, so later changes to that list show once the adapter is notified.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.CommunityHomeBean.PlatesBean;
import com.ralvodor.module.discovery.presenter.CommunityPresenter;

import java.util.List;

/**
 * The community's plates, each its icon and name; a tap opens the plate's topics.
 */
public class CommunityGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<PlatesBean> plates;
    private final CommunityPresenter presenter;

    public CommunityGridAdapter(Context context, List<PlatesBean> plates, CommunityPresenter presenter) {
        this.context = context;
        this.plates = plates;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return plates.size();
    }

    @Override
    public PlatesBean getItem(int position) {
        return plates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled; a layout is inflated only when no old cell is handed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_discovery_visitruyuan, parent, false);
        }
        final PlatesBean plate = getItem(position);
        // The click listener is set again on every bind, so a reused cell opens the plate it now
        // shows rather than the one it showed before.
        ViewBinder.of(convertView).loadImage(R.id.img_icon, plate.photo).setText(R.id.tv_name, plate.name)
                .setOnClickListener(R.id.rel_container, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the plate screen from the context of the tapped view.
                        presenter.openPlate(v.getContext(), plate.plate_id);
                    }
                });
        return convertView;
    }
}
