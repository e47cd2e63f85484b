/*
 * Presents the two lists of a FamilyListParseBean as one: positions below familyCount index the
 * family list, and later ones index the other list, shifted by familyCount. getItem picks the list
 * by position. getView tags both the row and its add button with that position, so the context's
 * click handler can map it back through the same accessors.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.parseBean.FamilyBaby2ParseBean;
import com.ralvodor.parseBean.FamilyListBabyItemParseBean;
import com.ralvodor.parseBean.FamilyListParseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The families to join: first the babies that have a family (familyCount rows), then the others.
 * A row and its add button carry their position as tag and report clicks to the context, which
 * is the screen's click listener.
 */
public class FamilyListAdapter extends BaseAdapter {

    public int familyCount;
    private final Context context;
    private final List<FamilyListBabyItemParseBean> family;
    private final List<FamilyListBabyItemParseBean> other;

    public FamilyListAdapter(Context context, FamilyListParseBean bean) {
        this.context = context;
        // Null lists become empty ones so counts stay valid; the bean itself must not be null.
        family = bean.family == null ? new ArrayList<FamilyListBabyItemParseBean>() : bean.family;
        other = bean.other == null ? new ArrayList<FamilyListBabyItemParseBean>() : bean.other;
        familyCount = family.size();
    }

    public FamilyBaby2ParseBean getFamilyBaby(int position) {
        // Takes a position below familyCount and uses it directly as the index into family.
        return family.get(position).baby;
    }

    public FamilyListBabyItemParseBean getFamilyBabyItem(int position) {
        return family.get(position);
    }

    public FamilyListBabyItemParseBean getOtherBabyItem(int position) {
        // Takes a list position at or after familyCount; with 2 family rows, position 3 is the
        // second entry of other.
        return other.get(position - familyCount);
    }

    @Override
    public int getCount() {
        return familyCount + other.size();
    }

    @Override
    public Object getItem(int position) {
        return position < familyCount ? getFamilyBabyItem(position) : getOtherBabyItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_family_add_item, parent, false);
        FamilyListBabyItemParseBean item = (FamilyListBabyItemParseBean) getItem(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(item.name);
        View rowLayout = row.findViewById(R.id.list_item_rel_family);
        View addButton = row.findViewById(R.id.list_item_bt_add_family);
        rowLayout.setTag(position);
        addButton.setTag(position);
        // The context must implement View.OnClickListener, or this cast throws ClassCastException.
        rowLayout.setOnClickListener((View.OnClickListener) context);
        addButton.setOnClickListener((View.OnClickListener) context);
        return row;
    }
}
