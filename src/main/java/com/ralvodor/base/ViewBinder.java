/*
 * Wraps one root view, such as a list row, with a lookup cache and chainable setters. of() keeps
 * the binder in the root's tag under R.id.view_binder. getView resolves and caches each id, and
 * every setter goes through getView and returns this. Setters that need a TextView or ImageView
 * check the type first, so a wrong id or view kind does nothing instead of throwing.
 */
package com.ralvodor.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;

/**
 * Chained setters over the views inside one root view, found by id once and cached. Ids that are
 * not under the root, including the root's own id, resolve to the root when it has that id, and
 * are otherwise skipped by the setters.
 */
public class ViewBinder {

    private final View rootView;
    /**
     * Maps a view id to the found view; only non-null results are stored, so an id that is not
     * found is searched again on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    private ViewBinder(View rootView) {
        this.rootView = rootView;
    }

    /**
     * The binder of a root view. It is kept on the view, so every call for the same view returns
     * the same binder with its cached lookups.
     */
    public static ViewBinder of(View rootView) {
        // A keyed tag leaves the root's plain tag free, which setTag(int, Object) may write when
        // given the root's own id.
        Object tag = rootView.getTag(R.id.view_binder);
        // A tag of some other type under this key is overwritten by a new binder.
        if (tag instanceof ViewBinder) {
            return (ViewBinder) tag;
        }
        ViewBinder binder = new ViewBinder(rootView);
        rootView.setTag(R.id.view_binder, binder);
        return binder;
    }

    public View getRootView() {
        return rootView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.getId() == id ? rootView : rootView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }

    public ViewBinder setText(int id, CharSequence text) {
        View view = getView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewBinder setText(int id, int stringRes) {
        View view = getView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(stringRes);
        }
        return this;
    }

    public ViewBinder setTextColor(int id, int color) {
        View view = getView(id);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        return this;
    }

    public ViewBinder setVisible(int id, boolean visible) {
        View view = getView(id);
        if (view != null) {
            // Hidden views use GONE, not INVISIBLE, so they give up their space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ViewBinder setEnabled(int id, boolean enabled) {
        View view = getView(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public ViewBinder setTag(int id, Object tag) {
        View view = getView(id);
        if (view != null) {
            view.setTag(tag);
        }
        return this;
    }

    /**
     * The key must be an application resource id, since View.setTag(int, Object) rejects other
     * keys.
     */
    public ViewBinder setTag(int id, int key, Object tag) {
        View view = getView(id);
        if (view != null) {
            view.setTag(key, tag);
        }
        return this;
    }

    public ViewBinder setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ViewBinder setBackgroundColor(int id, int color) {
        View view = getView(id);
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }

    public ViewBinder setBackgroundColorRes(int id, int colorRes) {
        // Resolves the color resource through the root's context, then reuses setBackgroundColor,
        // so a missing view is skipped the same way.
        return setBackgroundColor(id, ContextCompat.getColor(rootView.getContext(), colorRes));
    }

    @SuppressWarnings("deprecation")
    public ViewBinder setBackground(int id, Drawable drawable) {
        View view = getView(id);
        if (view != null) {
            // Uses the deprecated setter with its warning suppressed; a null drawable clears the
            // background.
            view.setBackgroundDrawable(drawable);
        }
        return this;
    }

    public ViewBinder setBackgroundResource(int id, int drawableRes) {
        View view = getView(id);
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
        return this;
    }

    public ViewBinder setImageResource(int id, int drawableRes) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableRes);
        }
        return this;
    }

    public ViewBinder setImageBitmap(int id, Bitmap bitmap) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
        return this;
    }

    /**
     * Loads the picture at the url (or local path) into the ImageView.
     */
    public ViewBinder loadImage(int id, String url) {
        View view = getView(id);
        if (view instanceof ImageView) {
            // Nothing is loaded when the id is not an ImageView; the loader gets the root's
            // context.
            ImageLoader.displayImage(rootView.getContext(), url, (ImageView) view);
        }
        return this;
    }

    /**
     * Sets the view's width and height in pixels (or MATCH_PARENT / WRAP_CONTENT).
     */
    public ViewBinder setSize(int id, int width, int height) {
        View view = getView(id);
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A view without layout params, such as one not yet added to a parent, gets plain
            // ViewGroup.LayoutParams with just width and height.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(width, height);
            } else {
                lp.width = width;
                lp.height = height;
            }
            // setLayoutParams is called even when the existing params were changed in place,
            // because it requests the relayout that plain field writes do not.
            view.setLayoutParams(lp);
        }
        return this;
    }
}
