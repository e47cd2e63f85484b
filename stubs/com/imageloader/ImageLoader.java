// Stand-in for the outside image-loading library's static loader: every load is handed on to
// Glide 4.9.0.
package com.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.imageloader.listener.LoadListener;

public class ImageLoader {

    static {
        // Glide keeps its request under this key, leaving the views' own tag to the app.
        com.bumptech.glide.request.target.ViewTarget.setTagId(com.ralvodor.R.id.image_loader_request);
    }

    /** Shows the image at model (an address, a file path or a drawable id) in the view. */
    public static void displayImage(Context context, Object model, ImageView view) {
        RequestManager requests = requests(context);
        if (requests != null) {
            requests.load(model(model)).into(view);
        }
    }

    /** As above, with a drawable shown while loading and one shown on failure (0: none). */
    public static void displayImage(Context context, int placeholderRes, int errorRes, String url, ImageView view) {
        RequestManager requests = requests(context);
        if (requests == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            options = options.error(errorRes).fallback(errorRes);
        }
        requests.load(model(url)).apply(options).into(view);
    }

    /** Loads the image and hands the bitmap (null on failure) to the listener; the view is not set. */
    public static void displayImage(final String url, final ImageView view, final LoadListener listener) {
        RequestManager requests = requests(view.getContext());
        if (requests == null) {
            return;
        }
        requests.asBitmap().load(model(url)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onLoaded(url, view, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoaded(url, view, null);
            }
        });
    }

    /** Loads the image at model as a bitmap of width x height (0: its own size) into target. */
    public static void loadImage(Context context, Object model, int width, int height, Target<Bitmap> target) {
        RequestManager requests = requests(context);
        if (requests == null) {
            return;
        }
        RequestBuilder<Bitmap> builder = requests.asBitmap().load(model(model));
        if (width > 0 && height > 0) {
            builder = builder.apply(new RequestOptions().override(width, height));
        }
        builder.into(target);
    }

    /** Shows the image in the view, decoded at width x height (0: the view's size). */
    public static void loadWithSize(Context context, int width, int height, String url, ImageView view) {
        RequestManager requests = requests(context);
        if (requests == null) {
            return;
        }
        RequestBuilder<Drawable> builder = requests.load(model(url));
        if (width > 0 && height > 0) {
            builder = builder.apply(new RequestOptions().override(width, height));
        }
        builder.into(view);
    }

    /** Holds back the loads of this screen (while a list flings). */
    public static void pause(Context context) {
        RequestManager requests = requests(context);
        if (requests != null) {
            requests.pauseRequests();
        }
    }

    /** Starts the loads held back by pause. */
    public static void resume(Context context) {
        RequestManager requests = requests(context);
        if (requests != null) {
            requests.resumeRequests();
        }
    }

    /** Glide's requests for this context, or null when its screen is already gone. */
    static RequestManager requests(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        return Glide.with(context);
    }

    /** An empty address counts as none, so the fallback drawable shows. */
    static Object model(Object model) {
        if (model instanceof String && TextUtils.isEmpty((String) model)) {
            return null;
        }
        return model;
    }
}
