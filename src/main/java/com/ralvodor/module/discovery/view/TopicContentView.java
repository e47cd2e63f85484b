/*
 * Builds, in code, a white vertical column of title, picture and content. bindTopic fills it from
 * a TopicDetailBean's post, hiding the title or picture when its text is empty and rendering the
 * content through Html.fromHtml.
 */
package com.ralvodor.module.discovery.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.bean.TopicDetailBean;

/**
 * A topic shown as native text instead of a web page: its title, its picture and its content
 * (which may be simple HTML with links).
 */
public class TopicContentView extends LinearLayout {

    private final TextView titleView;
    private final ImageView imageView;
    private final TextView contentView;

    public TopicContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // 12 dp is truncated to pixels, e.g. 24 px at density 2, and it also spaces the picture
        // and the content from what is above them.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF333333);
        addView(titleView);

        imageView = new ImageView(context);
        // With full width and wrapped height, adjustViewBounds lets the picture's height follow
        // its aspect ratio.
        imageView.setAdjustViewBounds(true);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = padding;
        addView(imageView, imageParams);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(0xFF333333);
        contentView.setLineSpacing(0, 1.2f);
        // Makes links in the rendered HTML respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setPadding(0, padding, 0, 0);
        addView(contentView);
    }

    /**
     * The one-argument Html.fromHtml is deprecated from API 24.
     */
    @SuppressWarnings("deprecation")
    public void bindTopic(TopicDetailBean bean) {
        TopicDetailBean.Post post = bean != null ? bean.post : null;
        // A null bean, or a bean with no post, empties the texts and hides the picture instead of
        // failing.
        if (post == null) {
            titleView.setText("");
            contentView.setText("");
            imageView.setVisibility(GONE);
            return;
        }
        titleView.setText(post.title);
        titleView.setVisibility(TextUtils.isEmpty(post.title) ? GONE : VISIBLE);
        if (TextUtils.isEmpty(post.thumbnail)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            ImageLoader.displayImage(getContext(), post.thumbnail, imageView);
        }
        // Null content shows as empty text.
        contentView.setText(post.content == null ? "" : Html.fromHtml(post.content));
    }
}
