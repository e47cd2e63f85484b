/*
 * Shows a timeline post's text in a vertical layout built in the constructor: a text view above a
 * link card. Each of the three content methods sets the card's visibility and hands showText its
 * text parsed by expressions (null parsed as empty), or an empty string in showLink's address-only
 * case. showText hides the text view whenever that result is empty. Taps on address spans and on
 * the card both reach the callback field, which is read at tap time, so it may be set before or
 * after content; while it is null, taps do nothing.
 */
package com.ralvodor.view.feature;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.LinkClickCallback;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.TextViewConsume;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text of a class timeline post in one of three forms: plain text with expressions
 * ({@link #setTimelineContent}), text with a link card of a picture and an address
 * ({@link #showLink}), or formatted text whose links show as tappable titles
 * ({@link #setFeatureContent}). Link taps go to the {@link LinkClickCallback}.
 */
public class TimelineLinkContent extends LinearLayout {

    /**
     * Matches an http or https address up to the first whitespace or CJK ideograph, so an address
     * written straight before Chinese text stops there.
     */
    private static final Pattern URL = Pattern.compile("https?://[^\\s\\u4e00-\\u9fa5]+");

    private final TextViewConsume textView;
    private final LinearLayout linkCard;
    private final ImageView linkImage;
    private final TextView linkText;
    private LinkClickCallback linkClickCallback;
    /**
     * Set only by showLink and read when the card is tapped, so a reused view opens the address of
     * its latest showLink call.
     */
    private String cardUrl;

    public TimelineLinkContent(Context context) {
        this(context, null);
    }

    public TimelineLinkContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Scale factor from dp to pixels; e.g. 6dp at density 3 gives 18px padding.
        float density = getResources().getDisplayMetrics().density;

        textView = new TextViewConsume(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF333333);
        textView.setMovementMethod(TextViewConsume.LocalLinkMovementMethod.getInstance());
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        linkCard = new LinearLayout(context);
        linkCard.setOrientation(HORIZONTAL);
        linkCard.setGravity(Gravity.CENTER_VERTICAL);
        linkCard.setBackgroundColor(0xFFF2F2F2);
        int padding = (int) (6 * density);
        linkCard.setPadding(padding, padding, padding, padding);
        linkImage = new ImageView(context);
        linkImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageSize = (int) (48 * density);
        linkCard.addView(linkImage, new LayoutParams(imageSize, imageSize));
        linkText = new TextView(context);
        linkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        linkText.setTextColor(0xFF333333);
        linkText.setMaxLines(2);
        linkText.setEllipsize(TextUtils.TruncateAt.END);
        linkText.setPadding(padding * 2, 0, 0, 0);
        // Width 0 with weight 1 gives the label the room left beside the 48dp picture, so a long
        // address wraps to two lines and then ends in an ellipsis.
        linkCard.addView(linkText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The card starts hidden; only showLink makes it visible, and the other two content
        // methods hide it again.
        linkCard.setVisibility(GONE);
        linkCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkClickCallback != null) {
                    linkClickCallback.onLinkClick(v, cardUrl);
                }
            }
        });
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = padding;
        addView(linkCard, cardParams);
    }

    public void setLinkClickCallback(LinkClickCallback linkClickCallback) {
        this.linkClickCallback = linkClickCallback;
    }

    /**
     * Plain post text: expressions as pictures, addresses in it tappable.
     */
    public void setTimelineContent(String content) {
        linkCard.setVisibility(GONE);
        // Expressions are parsed before addresses are found, so linkify scans the text as it reads
        // after parsing.
        showText(linkify(expressions(content)));
    }

    /**
     * Text with a link card under it.
     *
     * @param photo   the card's picture
     * @param link    the address the card opens
     * @param content the post's text; the card's label when the text is the address itself
     */
    public void showLink(String photo, String link, String content) {
        cardUrl = link;
        boolean textIsLink = TextUtils.isEmpty(content) || TextUtils.equals(content, link);
        showText(textIsLink ? "" : expressions(content));
        linkText.setText(link);
        if (TextUtils.isEmpty(photo)) {
            linkImage.setVisibility(GONE);
        } else {
            linkImage.setVisibility(VISIBLE);
            ImageLoader.displayImage(getContext(), photo, linkImage);
        }
        linkCard.setVisibility(VISIBLE);
    }

    /**
     * Formatted text: each address of links in it shows as its title from ftitle (the address when
     * there is none), and the pictures' labels (ititle) of ilinks follow at the end; all of them
     * can be tapped.
     */
    public void setFeatureContent(String fcontent, ExpressionUtil.LinkBean linkBean) {
        linkCard.setVisibility(GONE);
        SpannableStringBuilder text = expressions(fcontent);
        if (linkBean != null && linkBean.links != null) {
            for (int i = 0; i < linkBean.links.size(); i++) {
                String url = linkBean.links.get(i);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // Titles pair with links by index; item gives null when ftitle is shorter, and the
                // address itself is shown.
                String title = item(linkBean.ftitle, i);
                String label = TextUtils.isEmpty(title) ? url : title;
                int start = text.toString().indexOf(url);
                if (start >= 0) {
                    text.replace(start, start + url.length(), label);
                    // The span covers the label's length, since the replaced range now holds the
                    // label, not the address.
                    text.setSpan(newLinkSpan(url), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (linkBean != null && linkBean.ilinks != null) {
            for (int i = 0; i < linkBean.ilinks.size(); i++) {
                String url = linkBean.ilinks.get(i);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                String title = item(linkBean.ititle, i);
                String label = TextUtils.isEmpty(title) ? url : title;
                // A space goes before each label unless the text is still empty; e.g. "hi" with
                // two picture links gives "hi A B".
                text.append(text.length() > 0 ? " " : "");
                int start = text.length();
                text.append(label);
                text.setSpan(newLinkSpan(url), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        showText(text);
    }

    private static String item(List<String> list, int index) {
        // Bounds check for the paired title lists; index is never negative here, as both callers
        // count up from 0.
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private SpannableStringBuilder expressions(String content) {
        return ExpressionUtil.getInstance(getContext()).parseExpression(textView, content == null ? "" : content);
    }

    private SpannableStringBuilder linkify(SpannableStringBuilder text) {
        Matcher m = URL.matcher(text);
        // Each match gets its own span holding the matched address, which the callback receives on
        // a tap.
        while (m.find()) {
            text.setSpan(newLinkSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private LinkSpan newLinkSpan(final String url) {
        // The listener captures url, so each span reports its own address to the callback.
        return new LinkSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkClickCallback != null) {
                    linkClickCallback.onLinkClick(v, url);
                }
            }
        });
    }

    private void showText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
