package com.ralvodor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import pull.adapter.HeaderFooterAdapter;

/**
 * RecyclerView adapter over a list of items of several kinds. Each kind is registered with its
 * layout and holder class; the position of the registration is the view type that the item
 * reports through {@link MultiItemType#getItemViewType(int)}. Holders are created by reflection
 * from their (View) constructor and receive this adapter and the shared holder arguments once.
 */
public class ClassListAdapter<T> extends HeaderFooterAdapter<T> {

    /**
     * Recycled holders kept for a flagged type. Flagged types are the rows that appear many at a
     * time on one screen (replies, image rows, like lists), so they get a larger pool than the
     * RecyclerView default of five.
     */
    private static final int FLAGGED_POOL_SIZE = 20;

    private final List<ItemType> itemTypes = new ArrayList<>();
    private Object[] holderArgs = new Object[0];
    private final LayoutInflater inflater;

    public ClassListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    public ClassListAdapter<T> addItemType(int layoutId, Class<? extends BaseViewHolder> holderClass) {
        return addItemTypeWithFlag(layoutId, holderClass, false);
    }

    /**
     * @param manyPerScreen true for rows that show many at a time, which keeps more of their
     *                      holders for reuse
     */
    public ClassListAdapter<T> addItemTypeWithFlag(int layoutId, Class<? extends BaseViewHolder> holderClass,
                                                   boolean manyPerScreen) {
        itemTypes.add(new ItemType(layoutId, holderClass, manyPerScreen));
        return this;
    }

    /**
     * Arguments handed to every holder's setAdapter, in this order.
     */
    public void setHolderArgs(Object[] args) {
        this.holderArgs = args != null ? args : new Object[0];
    }

    /**
     * Whether the item at this data position is the first of a run of items of its type.
     */
    public boolean isFirst(int position) {
        return position <= 0 || getDataViewType(position - 1) != getDataViewType(position);
    }

    /**
     * Whether the item at this data position is the last of a run of items of its type.
     */
    public boolean isLast(int position) {
        return position >= getDataCount() - 1 || getDataViewType(position + 1) != getDataViewType(position);
    }

    @Override
    public int getDataViewType(int position) {
        T item = getItem(position);
        int type = item instanceof MultiItemType ? ((MultiItemType) item).getItemViewType(position) : 0;
        // An item no registered type fits is shown with the first type.
        return type >= 0 && type < itemTypes.size() ? type : 0;
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemType type = itemTypes.get(viewType >= 0 && viewType < itemTypes.size() ? viewType : 0);
        View view = inflater.inflate(type.layoutId, parent, false);
        BaseViewHolder<T> holder = newHolder(type.holderClass, view);
        holder.setAdapter(this, holderArgs);
        return holder;
    }

    @SuppressWarnings("unchecked")
    private BaseViewHolder<T> newHolder(Class<? extends BaseViewHolder> holderClass, View view) {
        try {
            Constructor<? extends BaseViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder<T>) holder).bind(position, getItem(position));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i).manyPerScreen) {
                pool.setMaxRecycledViews(i, FLAGGED_POOL_SIZE);
            }
        }
    }

    private static class ItemType {
        final int layoutId;
        final Class<? extends BaseViewHolder> holderClass;
        final boolean manyPerScreen;

        ItemType(int layoutId, Class<? extends BaseViewHolder> holderClass, boolean manyPerScreen) {
            this.layoutId = layoutId;
            this.holderClass = holderClass;
            this.manyPerScreen = manyPerScreen;
        }
    }
}
