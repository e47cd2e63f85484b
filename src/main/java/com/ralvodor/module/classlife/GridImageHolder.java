/*
 * Uses the shared image-holder layout with three image columns.
 */
package com.ralvodor.module.classlife;

import android.view.View;

public class GridImageHolder extends ClassLifeImagesHolder {

    public GridImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getImageColumns() {
        return 3;
    }
}
