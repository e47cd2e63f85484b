/*
 * Fills a title bar card from the hosting activity's intent and handles the card's clicks. Of
 * these clicks, only back does anything: it finishes the activity.
 */
package com.ralvodor.v3.present;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.bean.TitleBean;
import com.ralvodor.v3.card.TitleCard;

/**
 * 默认title
 */
public class TitlePresenter implements TitleCard.ActionListener {

    /**
     * Intent extra key under which a serializable TitleBean is expected.
     */
    public static final String KEY_TITLE = "key_title";

    private final Activity activity;

    public TitlePresenter(Activity activity, TitleCard card) {
        this.activity = activity;

        final Intent intent = activity.getIntent();
        String backName = intent.getStringExtra("backString");

        TitleBean bean = (TitleBean) intent.getSerializableExtra(KEY_TITLE);

        // The back label defaults to the back string resource when the intent carries no
        // "backString" extra.
        if (null == backName) {
            backName = activity.getString(R.string.back);
        }
        // With a bean, all six texts come from it, and the back label is passed as the fallback
        // for getBackStr. Without a bean, only the back label is set.
        if (null != bean) {
            card.setBackText(bean.getBackStr(backName));
            card.setTitleText(bean.getTitleStr());
            card.setRightText(bean.getRightStr());
            card.setCommitText(bean.getCommitStr());
            card.setCancelText(bean.getCancelStr());
            card.setShareText(bean.getShareStr());
        } else {
            card.setBackText(backName);
        }

    }

    @Override
    public void onBackClick() {
        activity.finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onCommitClick() {

    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onShareClick() {

    }


}
