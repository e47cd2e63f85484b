/*
 * Feeds a grid of share targets from a list of ShareForm items. getCount treats a null list as
 * empty. getView reuses or inflates a cell, fills its icon and name, and stores the target id as a
 * keyed tag. getItemId returns that same id, not the position.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ShareForm;

import java.util.List;

/**
 * Share targets of a share panel's grid, each from dialog_shareform_item: its icon (iv_icon) and
 * name (tv_title). The cell carries the target's id under the key R.layout.dialog_shareform_item,
 * which the grid's click listener reads.
 */
public class ShareFormAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ShareForm> forms;

    public ShareFormAdapter(Context context, List<ShareForm> forms) {
        this.inflater = LayoutInflater.from(context);
        this.forms = forms;
    }

    @Override
    public int getCount() {
        return forms == null ? 0 : forms.size();
    }

    @Override
    public ShareForm getItem(int position) {
        // There is no null check here; only getCount's zero for a null list keeps the grid from
        // asking for items.
        return forms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.dialog_shareform_item, parent, false);
        ShareForm form = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        // Both lookups are null-checked, so a cell layout that lacks one of the views is filled in
        // part instead of failing.
        if (icon != null) {
            icon.setImageResource(form.iconRes);
        }
        TextView name = (TextView) view.findViewById(R.id.tv_title);
        if (name != null) {
            name.setText(form.name);
        }
        // The tag is written on every bind, not only on inflation, because a recycled cell must
        // carry the id of its new position.
        view.setTag(R.layout.dialog_shareform_item, form.id);
        return view;
    }
}
