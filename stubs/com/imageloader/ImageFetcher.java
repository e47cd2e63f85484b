// Stand-in for the outside image-loading library's original-image fetcher: downloads full-size
// images through okhttputils (okhttp3) into a cache folder and decodes them with Glide 4.9.0.
package com.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Keeps full-size images in a cache folder, naming each file by the lowercase hex MD5 of its
 * address, and uses a folder under java.io.tmpdir until ImageLoader2.init sets one. loadOriginal
 * shows a kept file at once; otherwise it downloads into a .part file beside it and renames that
 * only after the whole body is written, so a broken download is not taken for a kept image.
 * Progress reaches the callback only when the response gives a positive length, and a Glide decode
 * failure arrives as an error with a null call and id 0.
 */
public class ImageFetcher {
    private static File cacheDir;

    static synchronized void setCacheDir(File dir) {
        cacheDir = dir;
    }

    /** Where the original of url is kept once downloaded. */
    public static synchronized File getCacheFile(String url) {
        if (cacheDir == null) {
            cacheDir = new File(System.getProperty("java.io.tmpdir"), "original_images");
        }
        return new File(cacheDir, md5(String.valueOf(url)));
    }

    /**
     * Shows the original of url in the view: from the cache folder, else downloaded there first.
     * The callback (may be null) hears the progress, the bitmap shown or the error.
     */
    public static void loadOriginal(final String url, final ImageView view, final BitmapCallback callback) {
        final File file = getCacheFile(url);
        if (file.exists()) {
            showFile(file, view, callback);
            return;
        }
        OkHttpUtils.g().url(url).build().b(new Callback<File>() {
            @Override
            public File parseNetworkResponse(Response response, int id) throws Exception {
                long total = response.body().contentLength();
                File dir = file.getParentFile();
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                File part = new File(dir, file.getName() + ".part");
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            postProgress(done / (float) total, total, id);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot keep " + file);
                }
                return file;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError(call, e, id);
                }
            }

            @Override
            public void onResponse(File response, int id) {
                showFile(response, view, callback);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                if (callback != null) {
                    callback.inProgress(progress, total, id);
                }
            }
        });
    }

    /** The image at url as a bitmap (the kept original when there is one); blocks, so not on the main thread. */
    public static Bitmap loadBitmap(Context context, String url) throws Exception {
        File file = getCacheFile(url);
        Object model = file.exists() ? file : url;
        return Glide.with(context.getApplicationContext()).asBitmap().load(model).submit().get();
    }

    private static void showFile(File file, final ImageView view, final BitmapCallback callback) {
        RequestManager requests = ImageLoader.requests(view.getContext());
        if (requests == null) {
            return;
        }
        requests.asBitmap().load(file).into(new BitmapImageViewTarget(view) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                if (callback != null) {
                    callback.onResponse(resource, 0);
                }
            }

            @Override
            public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onError(null, new IOException("cannot decode the original image"), 0);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
