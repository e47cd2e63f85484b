package com.ralvodor.adapter;

/**
 * A list item that says which of the adapter's registered item types shows it. The value is the
 * index of the type in the order the types were added to {@link ClassListAdapter}, or -1 when no
 * type fits.
 */
public interface MultiItemType {

    int getItemViewType(int position);
}
