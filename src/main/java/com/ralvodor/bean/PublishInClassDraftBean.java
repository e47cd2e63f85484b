/*
 * Holds the auto-saved class post draft and answers whether it has anything worth keeping and
 * whether a picked video file still exists on disk.
 */
package com.ralvodor.bean;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布班级动态时自动保存的草稿：文字与选中的图片或视频。
 */
public class PublishInClassDraftBean {
    public String content;
    public ArrayList<Image> images;

    /**
     * True when there is any text or at least one picked item; null and empty both count as
     * nothing.
     */
    public boolean hasDraftData() {
        return !TextUtils.isEmpty(content) || (images != null && !images.isEmpty());
    }

    /**
     * Whether the draft holds a video whose file is still on the device.
     */
    public boolean existVideoFile() {
        if (images == null) {
            return false;
        }
        for (Image image : images) {
            if (image != null && image.isVideo && !TextUtils.isEmpty(image.path)
                    && new File(image.path).exists()) {
                return true;
            }
        }
        return false;
    }
}
