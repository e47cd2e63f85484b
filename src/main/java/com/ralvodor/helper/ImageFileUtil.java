package com.ralvodor.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Saves bitmaps to files and makes saved pictures show up in the gallery. */
public class ImageFileUtil {
    private static final String TAG = "ImageFileUtil";

    /** Saves as PNG when the path ends in ".png", otherwise as JPEG. */
    public static File saveBitmap(String path, Bitmap bitmap, boolean overwrite) {
        Bitmap.CompressFormat format = path != null && path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return saveBitmap(path, bitmap, overwrite, format);
    }

    /**
     * Writes the bitmap to path, creating the folders on the way. An existing file is replaced
     * when overwrite is true and kept (and returned) otherwise. Returns null when nothing could be
     * written.
     */
    public static File saveBitmap(String path, Bitmap bitmap, boolean overwrite, Bitmap.CompressFormat format) {
        if (TextUtils.isEmpty(path) || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(path);
        if (file.exists() && !overwrite) {
            return file;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            int quality = format == Bitmap.CompressFormat.PNG ? 100 : 90;
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            Log.w(TAG, "cannot save " + path, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Draws what the view shows into a new bitmap (white where the view is transparent). */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** Tells the media scanner about a saved picture, so the gallery shows it. */
    public static void notifyGallery(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
