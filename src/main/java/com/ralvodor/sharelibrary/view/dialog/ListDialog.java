/*
 * Wraps an AlertDialog that lists the given texts and reports the index of the tapped row to an
 * optional listener. The builder collects the context, texts and listener. build() turns the texts
 * into an array and passes the created dialog to the private constructor, and show() displays it.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/** A dialog listing texts; tapping one tells the listener its position and closes the dialog. */
public class ListDialog {

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    private final AlertDialog dialog;

    private ListDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class ListDialogBuilder {
        private final Context context;
        private List<String> items;
        private ItemSelectListener listener;

        public ListDialogBuilder(Context context) {
            this.context = context;
        }

        public ListDialogBuilder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public ListDialogBuilder setItemSelectListener(ItemSelectListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Call setItems before build, because the list is converted with toArray; the index passed
         * on is the row's place in that list, e.g. 2 for the third text.
         */
        public ListDialog build() {
            return new ListDialog(new AlertDialog.Builder(context)
                    .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onItemSelected(which);
                            }
                        }
                    }).create());
        }
    }
}
