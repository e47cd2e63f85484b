package com.ralvodor.module.home.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.skinchange.SkinManager;

/**
 * The strip at the top of each home list, under the tabs, in the kindergarten's skin color.
 */
public class HeaderHolder {

    public final View itemView;

    public HeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        itemView = inflater.inflate(R.layout.bm_timeline_home_header_block, parent, false);
        refresh();
    }

    /** Takes the skin in use again (after a skin change). */
    public void refresh() {
        itemView.setBackgroundColor(SkinManager.getSkinColor(itemView.getContext()));
    }
}
