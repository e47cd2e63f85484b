/*
 * Builds, in code, a white horizontal row that shows a topic's author and forum section from a
 * Bean: avatar, name, an optional medal badge, a flexible gap, then the section name. setData
 * fills the views and keeps the Bean. The section's click listener reads that kept Bean when
 * tapped, so the latest setData decides where a tap goes. parseColor turns the Bean's medal colour
 * text into a colour, falling back to orange.
 */
package com.ralvodor.module.discovery.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.UrlRouter;

/**
 * Author bar above a topic: the author's avatar and name, the author's medal in its colour, and the
 * forum section (plate) the topic is in, which opens the section when tapped.
 */
public class TopicContentTitleBar extends LinearLayout {

    /**
     * What the bar shows.
     */
    public static class Bean {
        /**
         * These are plain immutable values; the bar reads nick, photo, medalName, medalColor,
         * plateName and plateUrl.
         */
        public final String nick;
        public final String photo;
        public final String mtype;
        public final String plateId;
        public final String memberId;
        public final String medalName;
        public final String medalColor;
        public final String plateName;
        public final String plateUrl;

        public Bean(String nick, String photo, String mtype, String plateId, String memberId,
                    String medalName, String medalColor, String plateName, String plateUrl) {
            this.nick = nick;
            this.photo = photo;
            this.mtype = mtype;
            this.plateId = plateId;
            this.memberId = memberId;
            this.medalName = medalName;
            this.medalColor = medalColor;
            this.plateName = plateName;
            this.plateUrl = plateUrl;
        }
    }

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView medalView;
    private final TextView plateView;
    private Bean data;

    public TopicContentTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // Sizes are given in dp and scaled to pixels by truncation: at density 2 the padding is 24
        // px and the avatar 72 by 72 px; at density 1.5 they are 18 px and 54 px.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);

        avatarView = new RoundedCornerImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (36 * density);
        addView(avatarView, new LayoutParams(size, size));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(0xFF333333);
        nameView.setPadding(padding, 0, padding / 2, 0);
        addView(nameView);

        medalView = new TextView(context);
        medalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        medalView.setTextColor(0xFFFFFFFF);
        // A third of the padding goes on each side, 8 px at density 2, so the badge text does not
        // touch its rounded background.
        medalView.setPadding(padding / 3, 0, padding / 3, 0);
        addView(medalView);

        View space = new View(context);
        // Zero width with weight 1 takes all the spare width, pushing the section name to the
        // right edge.
        addView(space, new LayoutParams(0, 1, 1));

        plateView = new TextView(context);
        plateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        plateView.setTextColor(0xFFFF8A00);
        plateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any setData, or with no plateUrl, a tap does nothing.
                if (data != null && !TextUtils.isEmpty(data.plateUrl)) {
                    UrlRouter.open(v.getContext(), data.plateUrl);
                }
            }
        });
        addView(plateView);
    }

    public void setData(Bean data) {
        // data must not be null, since its fields are read at once.
        this.data = data;
        ImageLoader.displayImage(getContext(), data.photo, avatarView);
        nameView.setText(data.nick);
        // A missing medal name hides the badge, so a reused bar does not keep a previous author's
        // medal.
        if (TextUtils.isEmpty(data.medalName)) {
            medalView.setVisibility(GONE);
        } else {
            medalView.setVisibility(VISIBLE);
            medalView.setText(data.medalName);
            GradientDrawable background = new GradientDrawable();
            // The corner radius is 4 dp, which is 8 px at density 2.
            background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            background.setColor(parseColor(data.medalColor, 0xFFFF8A00));
            medalView.setBackgroundDrawable(background);
        }
        plateView.setText(data.plateName);
        // An empty section name hides the view, which also leaves nothing to tap.
        plateView.setVisibility(TextUtils.isEmpty(data.plateName) ? GONE : VISIBLE);
    }

    private static int parseColor(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            // A missing leading # is added, so "FF8A00" becomes "#FF8A00"; text that
            // Color.parseColor cannot read, such as "zz", throws and gives the fallback.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
