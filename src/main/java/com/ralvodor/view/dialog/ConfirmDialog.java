package com.ralvodor.view.dialog;

import android.content.Context;

/**
 * The app's plain confirm dialog: a {@link ConfirmDialog2} with the default layout, filled later
 * through setData.
 */
public class ConfirmDialog extends ConfirmDialog2 {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
