package com.ralvodor.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows come from one layout: each row's views are found once by its holder
 * and then bound to the item shown.
 */
public abstract class HabitItemList extends BaseAdapter {

    protected final Context context;
    private List<?> data;

    public HabitItemList(Context context, List<?> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public abstract int getLayoutId();

    public abstract BaseViewHolder createViewHolder(View view);

    public abstract void bindView(int position, View view, BaseViewHolder holder, Object item);

    /** Shows these items instead (null shows none). */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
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
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            view.setTag(createViewHolder(view));
        }
        bindView(position, view, (BaseViewHolder) view.getTag(), getItem(position));
        return view;
    }
}
