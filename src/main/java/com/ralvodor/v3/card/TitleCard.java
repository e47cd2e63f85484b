/*
 * Wires the title bar's five buttons to one click handler, which forwards each click by view id to
 * the ActionListener set with setPresent. initView finds the views once. The back and title
 * setters only change text. The right, commit, cancel and share setters also show or hide their
 * button through setButton. Every setter uses views found in initView, so initView must have run
 * first.
 */
package com.ralvodor.v3.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;

import mvp.card.base.BaseCard;

/**
 * A screen's title bar (layout card_title): back, title, and the right, commit, cancel and share
 * buttons, each shown only while it has a text. Its clicks go to the ActionListener set with
 * setPresent.
 */
public class TitleCard extends BaseCard implements View.OnClickListener {

    public interface ActionListener {
        void onBackClick();

        void onRightClick();

        void onCommitClick();

        void onCancelClick();

        void onShareClick();
    }

    private TextView backView;
    private TextView titleView;
    private ActionListener listener;

    public TitleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        backView = (TextView) findViewById(R.id.text_back);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        // All five ids must exist in card_title, because findViewById's result is used with no
        // null check.
        for (int id : new int[]{R.id.text_back, R.id.right_btn, R.id.btn_commit, R.id.btn_cancel, R.id.btn_share}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setPresent(ActionListener listener) {
        this.listener = listener;
    }

    public void setBackText(String text) {
        backView.setText(text);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setRightText(String text) {
        setButton(R.id.right_btn, text);
    }

    public void setCommitText(String text) {
        setButton(R.id.btn_commit, text);
    }

    public void setCancelText(String text) {
        setButton(R.id.btn_cancel, text);
    }

    public void setShareText(String text) {
        setButton(R.id.btn_share, text);
    }

    /**
     * A null or empty text hides the button with GONE, so it takes no space; any other text shows
     * it. For example, setShareText("") hides the share button.
     */
    private void setButton(int id, String text) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before setPresent, or after it was given null, are dropped.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.text_back) {
            listener.onBackClick();
        } else if (id == R.id.right_btn) {
            listener.onRightClick();
        } else if (id == R.id.btn_commit) {
            listener.onCommitClick();
        } else if (id == R.id.btn_cancel) {
            listener.onCancelClick();
        } else {
            listener.onShareClick();
        }
    }
}
