/*
 * Wraps a row's inflated root view and exposes its Context, so TreeItem.bindView can look up child
 * views and resources.
 */
package com.ralvodor.sharelibrary.tree.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The view of a TreeItem's row. */
public class TreeViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;

    public TreeViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }
}
