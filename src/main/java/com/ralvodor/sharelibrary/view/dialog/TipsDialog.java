/*
 * Builds an AlertDialog whose message is the tip lines joined by newlines. Its cancel button only
 * closes the dialog, and its OK button calls an optional confirm listener. The Builder gathers the
 * title, lines and listener, and build() creates the dialog once and wraps it. showDialog()
 * displays that same instance.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralvodor.sharelibrary.R;

import java.util.List;

/** A dialog with a title and tips, one a line, and cancel and OK buttons; OK tells the listener. */
public class TipsDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final AlertDialog dialog;

    private TipsDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void showDialog() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private List<String> contents;
        private OnConfirmListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContents(List<String> contents) {
            this.contents = contents;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Call setContents before build, because TextUtils.join walks the list; for example
         * ["Bring a coat", "Arrive by 8"] becomes two lines. The OK handler reads the listener
         * when tapped, so a later setOnConfirmListener still takes effect.
         */
        public TipsDialog build() {
            return new TipsDialog(new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(TextUtils.join("\n", contents))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create());
        }
    }
}
