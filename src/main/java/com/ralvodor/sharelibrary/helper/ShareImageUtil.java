package com.ralvodor.sharelibrary.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

/** Pictures of web pages, to save or share them. */
public class ShareImageUtil {
    /** Pages taller than this are cut, to keep the picture in memory. */
    private static final int MAX_HEIGHT = 8192;

    /**
     * The whole page of a web view, drawn at the view's width. Returns null when the view has no
     * size yet or the picture does not fit in memory.
     */
    public static Bitmap captureWebView(View view) {
        if (view == null || view.getWidth() <= 0) {
            return null;
        }
        int height = view.getHeight();
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            int content = (int) (web.getContentHeight() * web.getResources().getDisplayMetrics().density);
            height = Math.max(height, content);
        }
        return draw(view, view.getWidth(), Math.min(height, MAX_HEIGHT), 0);
    }

    /** What the web view shows on screen now. */
    public static Bitmap captureX5WebView(Context context, View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        return draw(view, view.getWidth(), view.getHeight());
    }

    private static Bitmap draw(View view, int width, int height) {
        return draw(view, width, height, view.getScrollY());
    }

    private static Bitmap draw(View view, int width, int height, int top) {
        if (height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.translate(-view.getScrollX(), -top);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
