package com.ralvodor.view.dialog;

import android.graphics.drawable.Drawable;

/**
 * What a confirm dialog shows: an optional picture, title and message, and its buttons. Empty
 * button texts use the dialog's default labels.
 */
public class DialogConfirmBean {

    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_OK = 1;

    /** Two buttons, cancel and OK. */
    public static final int TYPE_OK_CANCEL = 0;
    /** Only the OK button. */
    public static final int TYPE_OK_ONLY = 1;

    public int btnType = TYPE_OK_CANCEL;
    public String mTitle;
    public String mContent;
    public String mOkText;
    public String mCancelText;
    public Drawable mDrawableImg;
    public DialogClickListener mOnClickBtn;

    public DialogConfirmBean setBtnType(int btnType) {
        this.btnType = btnType;
        return this;
    }

    public DialogConfirmBean setmContent(String mContent) {
        this.mContent = mContent;
        return this;
    }

    public DialogConfirmBean setmOkText(String mOkText) {
        this.mOkText = mOkText;
        return this;
    }

    public DialogConfirmBean setmOnClickBtn(DialogClickListener mOnClickBtn) {
        this.mOnClickBtn = mOnClickBtn;
        return this;
    }
}
