package com.ralvodor.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The "more" menu of a member's page: a pop-up window over the page.
 */
public class MorePopMenu extends PopupWindow implements MenuView {

    public MorePopMenu(Context context) {
        super(context);
        setOutsideTouchable(true);
    }

    @Override
    public void hide() {
        dismiss();
    }
}
