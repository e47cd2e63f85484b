/*
 * A dialog that slides up from the bottom, full screen width, showing a grid of share targets. The
 * constructor inflates the menu, hides two text entries, makes the cancel button dismiss the
 * dialog, and fills the grid with four default targets. It then places the window at the bottom
 * edge and lets an outside touch cancel it. A grid tap goes to whatever listener was set with
 * setItemClickListener. setShareForms replaces the targets, and both setters return the dialog for
 * chaining.
 */
package com.ralvodor.module.habit.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvodor.R;
import com.ralvodor.adapter.ShareFormAdapter;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.ShareForm;

import java.util.ArrayList;

public class ShareMenuDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final ViewBinder binder;
    private final GridView gridView;
    /**
     * The list belongs to this dialog: setShareForms copies the caller's items into it rather than
     * keeping the caller's list.
     */
    private final ArrayList<ShareForm> shareForms = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;

    public ShareMenuDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        View contentView = View.inflate(context, R.layout.bottom_shareutil, null);
        binder = ViewBinder.of(contentView)
                .setVisible(R.id.text_share_friends, false)
                .setVisible(R.id.text_share_class, false)
                .setOnClickListener(R.id.text_share_cancel, (View.OnClickListener) this);
        // Default targets, in display order. Each ShareForm takes an id, a label and an icon, and
        // the first two share id 1.
        shareForms.add(new ShareForm(1, "班级动态", R.drawable.habit_share_beiliao));
        shareForms.add(new ShareForm(1, "微信好友", R.drawable.habit_share_wx));
        shareForms.add(new ShareForm(2, "朋友圈", R.drawable.habit_share_wx_circle));
        shareForms.add(new ShareForm(3, "新浪微博", R.drawable.habit_share_sina));
        gridView = (GridView) binder.getView(R.id.grid_share);
        gridView.setAdapter(new ShareFormAdapter(context, shareForms));
        gridView.setOnItemClickListener(this);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The content view is as wide as the screen in pixels, and its height wraps the grid.
        setContentView(contentView, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.x = 0;
        // Setting y to the screen height pushes the window to the bottom edge, where it opens with
        // the menu animation style.
        wl.y = dm.heightPixels;
        onWindowAttributesChanged(wl);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button uses this listener, so any click here just dismisses the dialog.
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // When no listener has been set, grid taps do nothing.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapterView, view, i, l);
        }
    }

    public ShareMenuDialog setShareForms(ArrayList<ShareForm> shareForms) {
        // Clearing and then copying means a later change to the caller's list does not affect the
        // grid. A new adapter is set so the grid shows the new targets.
        this.shareForms.clear();
        this.shareForms.addAll(shareForms);
        gridView.setAdapter(new ShareFormAdapter(getContext(), this.shareForms));
        return this;
    }

    public ShareMenuDialog setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

}
