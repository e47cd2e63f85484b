package com.ralvodor.sharelibrary.tree.item;

import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

/** One row of a TreeRecyclerAdapter: its data, its layout, and how it shows the data in a holder. */
public abstract class TreeItem<D> {

    public interface OnItemClickListener {
        void onItemClick();
    }

    private final D data;

    public TreeItem(D data) {
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public abstract int getLayoutId();

    public abstract void bindView(TreeViewHolder holder);
}
