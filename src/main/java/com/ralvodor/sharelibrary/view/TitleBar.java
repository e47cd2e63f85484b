/*
 * Builds the title bar's views in code and hands them to the layouts that own it. The constructor
 * creates the bar with its back button, title, right-most button and bottom line, each with an id.
 * addTo then puts the bar at the top of a RelativeLayout at 50dp height. The owning layout copies
 * the fields into its own public fields and places other views with rules relative to the bar's
 * id.
 */
package com.ralvodor.sharelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.view.TextFont;

/**
 * The 50dp title bar that {@link CusRelativeLayout} and {@link CusRelativeLayoutOnlyTitle} put at
 * their top: a back button (btn_back: back icon and back text) on the left, the title
 * (text_title) in the middle, a right-most text button (btn_right_most, hidden until used) and a
 * bottom line (view_bottom_line). The back button closes the activity until a click listener
 * replaces that.
 */
class TitleBar {

    /**
     * Also the space the owners' content leaves free at the top; 100px at density 2.
     */
    static final int HEIGHT_DP = 50;

    final RelativeLayout bar;
    final LinearLayout backButton;
    final TextView backIcon;
    final TextView backText;
    final TextView titleText;
    final TextView rightMostButton;
    final View bottomLine;

    TitleBar(final Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Left and right padding of the back button and the right-most button, 12dp each.
        int padding = (int) (12 * density);

        bar = new RelativeLayout(context);
        // Owners place their content with BELOW this id, so it must stay the bar's id.
        bar.setId(R.id.rel_title_bar);
        bar.setBackgroundColor(0xFFFFFFFF);

        backButton = new LinearLayout(context);
        backButton.setId(R.id.btn_back);
        backButton.setOrientation(LinearLayout.HORIZONTAL);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(padding, 0, padding, 0);
        backIcon = new TextFont(context);
        backIcon.setText("U");
        backIcon.setTextColor(0xFF333333);
        backIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backButton.addView(backIcon);
        backText = new TextView(context);
        backText.setId(R.id.text_back);
        backText.setText(R.string.back);
        backText.setTextColor(0xFF333333);
        backText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        backButton.addView(backText);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished; with any other context the tap does
                // nothing until a caller sets its own listener, which replaces this one.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(backButton, backParams);

        titleText = new TextView(context);
        titleText.setId(R.id.text_title);
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar rather than in the space between the two buttons.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleText, titleParams);

        rightMostButton = new TextView(context);
        rightMostButton.setId(R.id.btn_right_most);
        rightMostButton.setGravity(Gravity.CENTER);
        rightMostButton.setPadding(padding, 0, padding, 0);
        rightMostButton.setTextColor(0xFF333333);
        rightMostButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Hidden until a caller sets text and shows it, as CusRelativeLayoutOnlyTitle does for
        // cusRightText.
        rightMostButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(rightMostButton, rightParams);

        bottomLine = new View(context);
        bottomLine.setId(R.id.view_bottom_line);
        bottomLine.setBackgroundColor(0xFFEFEFEF);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (density / 2)));
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.addView(bottomLine, lineParams);
    }

    /**
     * Adds the bar at the top of the given layout.
     */
    void addTo(RelativeLayout parent) {
        int height = (int) (HEIGHT_DP * parent.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // A view can have only one parent, so addTo is called once per TitleBar; adding it to a
        // second parent makes addView throw.
        parent.addView(bar, lp);
    }
}
