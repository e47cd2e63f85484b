package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes and shrinks local pictures before they are shown or uploaded.
 */
public class BitmapUtil {

    /** Longest edge of a picture prepared for upload, in pixels. */
    private static final int DEFAULT_MAX_EDGE = 1280;
    /** Longest edge of a picture decoded for display in the app. */
    private static final int PREVIEW_MAX_EDGE = 720;
    private static final int JPEG_QUALITY = 80;

    /** Decodes the file scaled down near 720 px on its longest edge; null when it cannot. */
    public static Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(path, PREVIEW_MAX_EDGE);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.error("decode " + path + " out of memory");
            return null;
        }
    }

    /** The compressed copy of the picture at path as a file; null when it cannot be made. */
    public static File compress(String path) {
        String out = compressImage(path, -1);
        return TextUtils.isEmpty(out) ? null : new File(out);
    }

    /**
     * Writes a JPEG copy of the picture into the temp folder, turned upright by its EXIF
     * orientation and scaled so its longest edge is at most maxEdge pixels (1280 when maxEdge is
     * 0 or less). A GIF keeps its original path. Returns the copy's path, or null when the
     * picture cannot be read or written.
     */
    public static String compressImage(String path, int maxEdge) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        if (path.toLowerCase().endsWith(".gif")) {
            return path;
        }
        int limit = maxEdge > 0 ? maxEdge : DEFAULT_MAX_EDGE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(path, limit);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > limit) {
            float scale = limit / (float) longest;
            matrix.postScale(scale, scale);
        }
        int degrees = readRotation(path);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        String name = FileNameUtil.getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File out = new File(StorageUtil.getTempDir(), name + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
            os.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.error("compress " + path + " failed", e);
            out.delete();
            return null;
        } finally {
            bitmap.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The largest power of two that keeps the picture's longest edge at or above maxEdge. */
    private static int sampleSize(String path, int maxEdge) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longest / (sample * 2) >= maxEdge) {
            sample *= 2;
        }
        return sample;
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
