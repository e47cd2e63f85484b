/*
 * Binds the posts held by HabitItemList to Android's two-line simple_list_item_2 row.
 * createViewHolder wraps each inflated row in TwoLineHolder, and bindView casts the item to
 * PostsBean and writes the nick to the first line and the content to the second. TwoLineHolder is
 * package-visible so HabitListAdapter can reuse it.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.HabitInfoDetailBean;
import com.ralvodor.list.BaseViewHolder;
import com.ralvodor.list.HabitItemList;

import java.util.List;

/**
 * The posts under a habit's detail: who wrote each and what.
 */
public class HabitDetailListAdapter extends HabitItemList {

    public HabitDetailListAdapter(Context context, List<HabitInfoDetailBean.PostsBean> posts) {
        super(context, posts);
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new TwoLineHolder(view);
    }

    @Override
    public void bindView(int position, View view, BaseViewHolder holder, Object item) {
        // The cast relies on the list holding only PostsBean, as the constructor's parameter type
        // requires.
        HabitInfoDetailBean.PostsBean post = (HabitInfoDetailBean.PostsBean) item;
        ((TwoLineHolder) holder).show(post.nick, post.content);
    }

    /** The two lines of android's simple_list_item_2. */
    static class TwoLineHolder extends BaseViewHolder {
        final TextView first;
        final TextView second;

        TwoLineHolder(View view) {
            // text1 and text2 are the ids inside simple_list_item_2, so this holder fits only that
            // layout.
            first = (TextView) view.findViewById(android.R.id.text1);
            second = (TextView) view.findViewById(android.R.id.text2);
        }

        void show(CharSequence line1, CharSequence line2) {
            first.setText(line1);
            second.setText(line2);
        }
    }
}
