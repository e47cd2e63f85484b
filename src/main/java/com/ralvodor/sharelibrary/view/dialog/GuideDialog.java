/*
 * Builds a two-button AlertDialog from fixed string resources and sends the go and later taps to
 * one optional listener. The Builder keeps the context and the listener, and each create() call
 * makes a new dialog. Each button's handler reads the Builder's listener field when it is tapped.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvodor.R;

/**
 * The guide asking to complete the baby's information: "go" or "later".
 */
public class GuideDialog {

    /**
     * Callback for the two buttons: onPositiveClick runs for the go button and onNegativeClick for
     * the later button.
     */
    public interface OnButtonClickListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    public static class Builder {
        private final Context context;
        private OnButtonClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.guide_dialog_title)
                    .setMessage(R.string.guide_dialog_message)
                    .setPositiveButton(R.string.guide_dialog_go, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is read at tap time, so one set after create() still
                            // applies; with no listener, the tap only closes the dialog.
                            if (listener != null) {
                                listener.onPositiveClick();
                            }
                        }
                    })
                    .setNegativeButton(R.string.guide_dialog_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onNegativeClick();
                            }
                        }
                    })
                    .create();
        }
    }
}
