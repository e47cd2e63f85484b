package com.ralvodor.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvodor.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a ListView or GridView over a list of items: each row is inflated from the item
 * layout and filled by {@link #convert}. (The expandable adapter of the class page is
 * com.ralvodor.adapter.BaseListAdapter.) Subclasses made with the empty constructor supply the
 * whole adapter themselves.
 */
public class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data = new ArrayList<>();
    private int itemLayout;

    public BaseListAdapter() {
    }

    public BaseListAdapter(Context context, List<T> data, int itemLayout) {
        this.context = context;
        this.data = data;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayout);
        convert(holder, data.get(position), position);
        return holder.getConvertView();
    }

    /** Fills the row's views with the item. */
    public void convert(ViewHolder holder, T item, int position) {
    }
}
