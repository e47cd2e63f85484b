/*
 * Shows a flat list of TreeItems in a RecyclerView. setItems replaces the whole list and refreshes
 * every row, and each item supplies its layout and fills its own holder when bound.
 */
package com.ralvodor.sharelibrary.tree.adpater;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter over TreeItems; each item's layout is its view type. */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<TreeViewHolder> {
    private final List<TreeItem> items = new ArrayList<>();

    public void setItems(List<? extends TreeItem> list) {
        items.clear();
        items.addAll(list);
        // Every replacement refreshes all rows, with no per-item change tracking.
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id serves as the view type, so onCreateViewHolder can inflate it
        // directly, and items with the same layout share recycled holders.
        return items.get(position).getLayoutId();
    }

    @Override
    public TreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TreeViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(TreeViewHolder holder, int position) {
        items.get(position).bindView(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
