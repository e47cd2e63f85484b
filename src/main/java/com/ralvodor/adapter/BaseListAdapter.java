package com.ralvodor.adapter;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable-list adapter over a list of group items. Subclasses give the groups' children and
 * views; the group items are the data list, changed in place through {@link #getDataList()} and
 * then shown with notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseExpandableListAdapter {

    private final List<T> dataList = new ArrayList<>();

    public BaseListAdapter() {
    }

    public List<T> getDataList() {
        return dataList;
    }

    public int getDataCount() {
        return dataList.size();
    }

    /**
     * The item at the position, or null when the position is outside the list.
     */
    public T getDataItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
