/*
 * Builds a white sheet in code: a row of five equal-width text options and a full-width close
 * button under it. Taps reach onClick only after initListeners has set it on the six buttons, and
 * onClick then calls the Presenter method that matches the tapped button. The presenter is read at
 * tap time, so setPresenter may come before or after initListeners, and taps made while no
 * presenter is set are ignored.
 */
package com.ralvodor.view.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;

/**
 * The publish sheet of the class timeline: photo, video, text, letter and long-picture choices
 * and a close button. Each tap goes to the {@link Presenter} once {@link #initListeners()} has
 * wired the buttons.
 */
public class TimelineDraftCreateView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives one call per button tap, chosen in onClick by which button was tapped.
     */
    public interface Presenter {
        void onKuaixinClick();

        void onPublishClick();

        void onVideoClick();

        void onPhotoClick();

        void onCloseClick();

        void onLongImageClick();
    }

    private final TextView photoButton;
    private final TextView videoButton;
    private final TextView publishButton;
    private final TextView kuaixinButton;
    private final TextView longImageButton;
    private final TextView closeButton;
    private Presenter presenter;

    public TimelineDraftCreateView(Context context) {
        this(context, null);
    }

    public TimelineDraftCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // 16 dp of padding, also reused as the gap above the close button.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout options = new LinearLayout(context);
        options.setOrientation(HORIZONTAL);
        photoButton = addOption(options, R.string.draft_create_photo);
        videoButton = addOption(options, R.string.draft_create_video);
        // The button with the text label is the one that calls onPublishClick.
        publishButton = addOption(options, R.string.draft_create_text);
        kuaixinButton = addOption(options, R.string.draft_create_kuaixin);
        longImageButton = addOption(options, R.string.draft_create_long_image);
        addView(options, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        closeButton = newButton(context, R.string.draft_create_close);
        LayoutParams closeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        closeParams.topMargin = padding;
        addView(closeButton, closeParams);
    }

    private TextView addOption(LinearLayout options, int textRes) {
        TextView button = newButton(getContext(), textRes);
        // Zero width with weight 1 gives the five options equal shares of the row.
        options.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static TextView newButton(Context context, int textRes) {
        TextView button = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        // Vertical padding only, so each option's width comes from its weight alone.
        button.setPadding(0, padding, 0, padding);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(0xFF333333);
        button.setText(textRes);
        return button;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Wires the buttons to the presenter.
     */
    public void initListeners() {
        // Until this runs the buttons are built, but taps on them do nothing.
        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        kuaixinButton.setOnClickListener(this);
        longImageButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps made before a presenter is set are dropped.
        if (presenter == null) {
            return;
        }
        // Buttons are matched by identity against the fields, so any other view passed in calls
        // nothing.
        if (v == photoButton) {
            presenter.onPhotoClick();
        } else if (v == videoButton) {
            presenter.onVideoClick();
        } else if (v == publishButton) {
            presenter.onPublishClick();
        } else if (v == kuaixinButton) {
            presenter.onKuaixinClick();
        } else if (v == longImageButton) {
            presenter.onLongImageClick();
        } else if (v == closeButton) {
            presenter.onCloseClick();
        }
    }
}
