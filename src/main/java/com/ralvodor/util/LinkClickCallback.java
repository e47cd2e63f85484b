package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.bean.ClassChatItemDataBean;

/**
 * What a tap on a link in a timeline post does: it opens the tapped address, or the post's first
 * link when the tap carries none (the post's picture stands for its link).
 */
public class LinkClickCallback {

    private final Context context;
    private final ClassChatItemDataBean data;

    public LinkClickCallback(Context context, ClassChatItemDataBean data) {
        this.context = context;
        this.data = data;
    }

    public void onLinkClick(View view, String url) {
        if (TextUtils.isEmpty(url) && data != null && data.links != null && !data.links.isEmpty()) {
            url = data.links.get(0);
        }
        if (!TextUtils.isEmpty(url) && !FastClickUtil.isFastClick()) {
            UrlRouter.open(view != null ? view.getContext() : context, url);
        }
    }
}
