/*
 * Single-picture variant: one column in the wide layout, so the first image view gets fixed 188 by
 * 118dp bounds.
 */
package com.ralvodor.module.classlife;

import android.view.View;

/**
 * 朋友圈列表，单张图片
 */
public class ClassLifeSingleImageHolder extends ClassLifeImagesHolder {


    public ClassLifeSingleImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getImageColumns() {
        return 1;
    }

    @Override
    protected boolean isWideLayout() {
        return true;
    }
}
