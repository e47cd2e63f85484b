/*
 * Holds the insurance note shown under a class post with a local expanded flag, and builds its
 * title text with the tag coloured.
 */
package com.ralvodor.bean;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;

/**
 * 班级动态下方的保障信息，可以展开查看详情。
 */
public class InsuranceBean implements Serializable {
    private static final int TAG_COLOR = Color.parseColor("#FF8A00");

    public String tag;//标题前的标签，如"保障"
    public String title;
    public String content;
    public String image_url;

    //本地属性：是否展开
    public boolean isExpanded;

    /**
     * The title, with the tag in front of it in the accent colour when there is one.
     */
    public CharSequence getShowSpan() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(tag)) {
            builder.append(tag);
            // The span covers only the tag, from 0 to its length, and is exclusive at both ends,
            // so the space and title appended later stay uncoloured; for tag "A" and title "B" the
            // result is "A B" with only "A" in TAG_COLOR.
            builder.setSpan(new ForegroundColorSpan(TAG_COLOR), 0, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        if (title != null) {
            builder.append(title);
        }
        return builder;
    }
}
