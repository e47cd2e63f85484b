/*
 * Describes one serializable entry in a list of life items, of two kinds. A built-in entry
 * (itemType 0) carries a string resource id and an icon resource; a plate entry (itemType 1) takes
 * its name, photo and url from a parsed DataBean. getShowName resolves the label from whichever
 * kind is present, and the setters return this so changes can be chained.
 */
package com.ralvodor.v3.present;

import android.content.Context;

import com.ralvodor.parseBean.PlateListParseBean;

import java.io.Serializable;

public class LifeManageItem implements Serializable {
    /**
     * 0 marks a built-in entry, 1 a plate entry.
     */
    public int itemType = 0;
    public boolean isVisible = true;
    public int itemId;//string id or 0
    public int itemIconId;
    public String plateName;
    public String platePhoto;
    public String plateUrl;
    public boolean dotVisible;

    public LifeManageItem() {}

    public LifeManageItem(int itemId, int itemIconId) {
        this.itemType = 0;
        this.itemId = itemId;
        this.itemIconId = itemIconId;
    }
    public LifeManageItem(int itemId, int itemIconId, boolean isVisible) {
        this.itemType = 0;
        this.itemId = itemId;
        this.itemIconId = itemIconId;
        this.isVisible = isVisible;
    }
    /**
     * Leaves itemId at 0, so getShowName falls back to plate_name.
     */
    public LifeManageItem(PlateListParseBean.DataBean data) {
        this.itemType = 1;
        this.plateName = data.plate_name;
        this.platePhoto = data.plate_photo;
        this.plateUrl = data.plate_url;
    }

    public String getShowName(Context context) {
        // Any nonzero itemId is treated as a string resource; an entry with itemId 0 and no
        // plateName yields null.
        return itemId != 0 ? context.getString(itemId) : plateName;
    }

    public LifeManageItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public LifeManageItem setVisible(boolean visible) {
        isVisible = visible;
        return this;
    }

    public LifeManageItem setItemId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    public LifeManageItem setPlateUrl(String plateUrl) {
        this.plateUrl = plateUrl;
        return this;
    }
}
