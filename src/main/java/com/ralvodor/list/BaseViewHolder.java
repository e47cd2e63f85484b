package com.ralvodor.list;

/**
 * The views of one row of a HabitItemList, kept as the row's tag. Unlike the RecyclerView holder
 * of com.ralvodor.adapter, it is made from no view: subclasses find their own.
 */
public class BaseViewHolder {
}
