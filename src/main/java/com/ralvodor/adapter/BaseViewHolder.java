package com.ralvodor.adapter;

import android.content.Context;
import android.view.View;

import pull.adapter.HeaderFooterAdapter;

/**
 * Holder of one row of a {@link ClassListAdapter}. The adapter creates it from the row's layout,
 * hands it the adapter and the shared holder arguments once, and then binds it to a data item
 * every time the row is shown.
 */
public class BaseViewHolder<T> extends HeaderFooterAdapter.ItemViewHolder {

    protected final View rootView;
    private ClassListAdapter<T> dataAdapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    /**
     * Called once after creation with the adapter and the arguments given to
     * {@link ClassListAdapter#setHolderArgs(Object[])}. Holders that need listeners from the
     * arguments override this.
     */
    public void setAdapter(ClassListAdapter<T> adapter, Object... args) {
        this.dataAdapter = adapter;
    }

    public ClassListAdapter<T> getAdapter() {
        return dataAdapter;
    }

    /**
     * Shows the item at the given data position. Rows that show data override this; the plain
     * holder shows its layout as it is.
     */
    public void bind(int position, T item) {
    }
}
