package com.ralvodor.util;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;

import com.ralvodor.R;

/**
 * The spinning "loading" image and the "load failed, tap to retry" panel of list screens.
 */
public class LoadingUtil {

    /** Called when the user taps the failure panel to load again. */
    public interface LoadingCallback {
        void onRetry();
    }

    /**
     * Shows and animates the loading view, or stops and hides it. For a layout, the first image
     * inside it is animated. An animated drawable is run itself; any other image spins.
     */
    public static void setLoading(View loadingView, boolean loading) {
        if (loadingView == null) {
            return;
        }
        View spinner = loadingView instanceof ViewGroup ? findImage((ViewGroup) loadingView) : loadingView;
        Drawable drawable = spinner instanceof ImageView ? ((ImageView) spinner).getDrawable() : null;
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            if (spinner == null) {
                return;
            }
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            } else if (spinner.getAnimation() == null) {
                RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                spin.setDuration(1000);
                spin.setRepeatCount(Animation.INFINITE);
                spin.setInterpolator(new LinearInterpolator());
                spinner.startAnimation(spin);
            }
        } else {
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
            if (spinner != null) {
                spinner.clearAnimation();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    private static ImageView findImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup) {
                ImageView found = findImage((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A failed load of a list. When the list adapter (an Adapter or ExpandableListAdapter)
     * already shows items they stay, and a toast tells of the failure. Otherwise the failure
     * panel is shown; a tap hides it and calls callback.onRetry.
     */
    public static void showLoadFail(Object adapter, final View failView, final LoadingCallback callback) {
        if (failView == null) {
            return;
        }
        if (countItems(adapter) > 0) {
            failView.setVisibility(View.GONE);
            ToastUtil.show(failView.getContext(), R.string.bm_load_fail_tip);
            return;
        }
        showFail(failView, new LoadingCallback() {
            @Override
            public void onRetry() {
                failView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });
    }

    /**
     * Shows the failure panel; a tap calls callback.onRetry, which decides whether the panel
     * goes away.
     */
    public static void showFail(View failView, final LoadingCallback callback) {
        if (failView == null) {
            return;
        }
        failView.setVisibility(View.VISIBLE);
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });
    }

    private static int countItems(Object adapter) {
        if (adapter instanceof Adapter) {
            return ((Adapter) adapter).getCount();
        }
        if (adapter instanceof ExpandableListAdapter) {
            return ((ExpandableListAdapter) adapter).getGroupCount();
        }
        return 0;
    }
}
