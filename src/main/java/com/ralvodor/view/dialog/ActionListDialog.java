/*
 * Builds a bottom sheet menu in code: a white block of item rows split by thin dividers, and a
 * separate cancel row below it, inside a padded full-width window pinned to the bottom of the
 * screen. The item rows are rebuilt from the stored list each time show runs, so a list passed to
 * setItems and changed later is shown as it stands at that moment. Any row dismisses the dialog
 * first and then tells the listener, if one is set, the row's position or POSITION_CANCEL.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu that slides up from the bottom: one row per item and a cancel row under them. A row closes
 * the menu and reports its position; the cancel row reports -1. The rows are built from
 * the item list when the menu is shown, so changes made to the list after setItems show up.
 */
public class ActionListDialog extends Dialog {

    public static final int POSITION_CANCEL = -1;

    /**
     * Told which row was tapped: its position in the item list, or -1 for cancel.
     */
    public abstract static class ItemClickListener {
        public abstract void onItemClick(View view, int position);
    }

    private final LinearLayout itemsLayout;
    private final TextView cancelView;
    /**
     * Never null: it starts empty and setItems swaps null for an empty list, so buildRows can
     * always read its size.
     */
    private List<String> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public ActionListDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        float density = context.getResources().getDisplayMetrics().density;
        int gap = (int) (8 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(0xFFFFFFFF);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cancel row is built once here, unlike the item rows, and sits outside itemsLayout,
        // so removeAllViews in buildRows leaves it in place.
        cancelView = newRow(context, context.getString(R.string.cancel));
        cancelView.setBackgroundDrawable(rowBackground());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = gap;
        root.addView(cancelView, cancelParams);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener already sees
                // it closing.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, POSITION_CANCEL);
                }
            }
        });

        setContentView(root);
        // A tap outside the rows closes the dialog without calling the listener, since the
        // listener is only called from the row click handlers.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, content height and bottom gravity make the window a strip at the foot of
            // the screen; the root's padding keeps the rows 8 dp off its edges.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    public void setItems(List<String> items) {
        // Stores the list itself, not a copy.
        this.items = items != null ? items : new ArrayList<String>();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void show() {
        buildRows();
        super.show();
    }

    private void buildRows() {
        Context context = getContext();
        // Clearing first keeps repeated show calls from stacking a second set of rows.
        itemsLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Dividers, 1 pixel high, go only between rows: three items give row, divider, row,
            // divider, row.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFEFEFEF);
                itemsLayout.addView(divider, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = newRow(context, items.get(i));
            row.setBackgroundDrawable(rowBackground());
            // Captured per row so each click reports its own index.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        // 14 dp of padding on each side, 42 pixels at density 3.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(0xFF333333);
        row.setText(text);
        return row;
    }

    private static StateListDrawable rowBackground() {
        // Called once per row, so no two rows share a drawable and its pressed state. The pressed
        // entry comes first because the first matching state wins, and the empty state set matches
        // any state.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFEFEFEF));
        background.addState(new int[0], new ColorDrawable(0xFFFFFFFF));
        return background;
    }
}
