package com.ralvodor.sharelibrary.ui.bar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvodor.R;

/**
 * Styles a screen's status bar: the default style (white bar, dark icons, content below the bar)
 * or a transparent bar with the content drawn under it.
 */
public class SystemBarsSetter {
    private final Activity activity;
    private final ViewGroup rootView;
    private final Window window;

    public SystemBarsSetter(Activity activity, ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.window = activity.getWindow();
    }

    /** Lets the screen color its status bar. */
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void setDefault() {
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
        setLayoutUnderBar(false);
        setColor(ContextCompat.getColor(activity, R.color.white));
        setDarkFont(true);
    }

    /** Transparent bar; the content starts at the top of the screen, under the bar. */
    public void setTransparent() {
        if (rootView != null) {
            rootView.setFitsSystemWindows(false);
        }
        setLayoutUnderBar(true);
        setColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons (for light bars) or light ones. */
    public void setDarkFont(boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /** Colors the bar with a color resource. */
    public void setResource(int resId) {
        try {
            setColor(ContextCompat.getColor(activity, resId));
        } catch (Resources.NotFoundException e) {
            // Not a color: the bar keeps its color.
        }
    }

    private void setLayoutUnderBar(boolean under) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(under ? flags | layoutFlags : flags & ~layoutFlags);
    }
}
