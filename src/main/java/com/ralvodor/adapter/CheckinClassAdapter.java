/*
 * Lists the member's classes for an old-style ListView, one text row each. Every getView call
 * fills a row with a bean's names, stores that bean as the row's tag, and wires the context as the
 * row's click listener when it implements one.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.CheckinClassBean;

import java.util.List;

/**
 * The classes a member is in, one row each ("kindergarten class"). A row (R.id.rel_item_publish)
 * carries its CheckinClassBean as tag, and its clicks go to the context when that listens.
 */
public class CheckinClassAdapter extends BaseAdapter {
    private final Context context;
    private final List<CheckinClassBean> items;

    public CheckinClassAdapter(Context context, List<CheckinClassBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated only when there is no recycled view; a recycled row is refilled in
        // place.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_checkin_class, parent, false);
        CheckinClassBean item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(
                (item.kindergartenname == null ? "" : item.kindergartenname + " ") + item.classname);
        row.setTag(item);
        // A context that does not listen gets no click listener, so the rows ignore taps.
        if (context instanceof View.OnClickListener) {
            row.setOnClickListener((View.OnClickListener) context);
        }
        return row;
    }
}
