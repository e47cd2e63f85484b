package com.ralvodor.homepage.conversation.item;

import android.view.View;

/** What a swipe list reports: a tap on a row's content, a tap on its delete button. */
public interface OnItemActionListener {
    void onItemClick(View view, int position);

    void onDeleteClick(int position);
}
