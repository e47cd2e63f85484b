// Stand-in for the outside image-loading library's loader instance: display options and load
// listeners, every load handed on to Glide 4.9.0.
package com.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.imageloader.assist.FailReason;
import com.imageloader.listener.ImageLoadListener;

/**
 * Sets Glide up from an ImageLoaderConfig and shows every image through it as a bitmap. init also
 * touches ImageLoader, so its static block sets Glide's tag key before any request, and hands the
 * originals folder to ImageFetcher. With a listener, a failure is reported through the request
 * listener and start and completion through the view target; a clear counts as a cancel only when
 * no result or failure came first.
 */
public class ImageLoader2 {
    private static ImageLoader2 instance;

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /** Sets Glide up with the cache sizes of the configuration. */
    public synchronized void init(ImageLoaderConfig config) {
        GlideBuilder builder = new GlideBuilder()
                .setMemoryCache(new LruResourceCache(config.memoryCacheSize))
                .setDiskCache(new InternalCacheDiskCacheFactory(config.context, config.diskCacheSize));
        Glide.init(config.context, builder);
        ImageLoader.model(null); // loads ImageLoader, which gives Glide its tag key, before any request
        ImageFetcher.setCacheDir(config.originalDir);
    }

    public void displayImage(String uri, ImageView view) {
        displayImage(uri, view, null, null);
    }

    public void displayImage(String uri, ImageView view, DisplayConfig config) {
        displayImage(uri, view, config, null);
    }

    /** Shows the image at uri in the view; the listener (may be null) hears each stage. */
    public void displayImage(final String uri, final ImageView view, DisplayConfig config,
                             final ImageLoadListener listener) {
        RequestManager requests = ImageLoader.requests(view.getContext());
        if (requests == null) {
            return;
        }
        RequestBuilder<Bitmap> builder = requests.asBitmap().load(ImageLoader.model(uri));
        if (config != null) {
            builder = builder.apply(config.toRequestOptions());
        }
        if (listener == null) {
            builder.into(view);
            return;
        }
        builder.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                listener.onLoadingFailed(uri, view, new FailReason(e));
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                           DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(new BitmapImageViewTarget(view) {
            private boolean finished;

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                finished = false;
                listener.onLoadingStarted(uri, view);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                finished = true;
                listener.onLoadingComplete(uri, view, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                finished = true;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
                if (!finished) {
                    finished = true;
                    listener.onLoadingCancelled(uri, view);
                }
            }
        });
    }
}
