/*
 * Shows feed images in a single column. The parent images holder is given a width per image that
 * depends on the item type, and feed items ask for a fixed image size.
 */
package com.ralvodor.module.classlife;

import android.view.View;

import com.ralvodor.bean.ClassLifeBean;

public class FeedImageHolder extends ClassLifeImagesHolder {

    public FeedImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getImageColumns() {
        return 1;
    }

    @Override
    public void bind(int position, ClassLifeBean item) {
        // halfWidth has to be set before super.bind, because the parent does the layout. Null,
        // feed and post items use the full content width; any other item type gets half of it.
        if (item == null) {
            this.halfWidth = this.contentWidth;
        } else if (item.isFeedItem()) {
            this.halfWidth = this.contentWidth;
        } else if (item.isPostItem()) {
            this.halfWidth = this.contentWidth;
        } else {
            this.halfWidth = this.contentWidth / 2;
        }
        super.bind(position, item);
    }

    @Override
    protected String getImageSize(ClassLifeBean item) {
        if (item != null && item.isFeedItem()) {
            // Feed items request a fixed image size string; other items use the parent's size.
            return "800x400";
        }
        return super.getImageSize(item);
    }
}
