package com.ralvodor.view.dialog;

import android.view.View;

/**
 * Button click of a confirm dialog.
 */
public interface DialogClickListener {

    /**
     * @param which {@link DialogConfirmBean#BUTTON_OK} or {@link DialogConfirmBean#BUTTON_CANCEL}
     */
    void onClick(View view, int which);
}
