package com.ralvodor.dialog;

import android.content.Context;

import com.ralvodor.R;
import com.ralvodor.util.DialogUtil;

/**
 * Shows a text at once in a dialog with one OK button: a hint (type 1) or the reason something
 * failed (type 0); both look alike.
 */
public class TipDialog {

    public TipDialog(Context context, int type, String info) {
        DialogUtil.showTipDialog(context, info, context.getString(R.string.btn_sure), null, null);
    }
}
