// Stand-in for the photo-view library's SmoothImageView (not served by Maven Central): an
// ImageView that zooms with a pinch or a double tap, and animates in from / out to the thumbnail
// it was opened from. The members carry the minified names the app calls:
// a() enables zooming, a(w, h, x, y) sets the thumbnail's size and place on screen,
// c() animates in, d() animates out, b_2 hears the end of an animation (1 in, 2 out).
package com.bm.library.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class SmoothImageView extends ImageView {
    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;
    private static final float MAX_SCALE = 3f;
    private static final long DURATION = 300;

    /** Hears the end of an in (1) or out (2) animation. */
    public interface b_2 {
        void a(int mode);
    }

    private boolean zoomEnabled;
    private float zoom = 1f;
    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;
    private b_2 transformListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public SmoothImageView(Context context) {
        this(context, null);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lets the user zoom with a pinch or a double tap and move the zoomed image. */
    public void a() {
        zoomEnabled = true;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(zoom > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom <= 1f) {
                    return false;
                }
                float maxX = getWidth() * (zoom - 1f) / 2f;
                float maxY = getHeight() * (zoom - 1f) / 2f;
                setTranslationX(clamp(getTranslationX() - dx, maxX));
                setTranslationY(clamp(getTranslationY() - dy, maxY));
                return true;
            }
        });
    }

    /** The size and on-screen place of the thumbnail this image opens from and closes to. */
    public void a(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalX = locationX;
        originalY = locationY;
    }

    /** Animates from the thumbnail's place to the full view. */
    public void c() {
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        c();
                    } else {
                        finished(STATE_TRANSFORM_IN);
                    }
                }
            });
            return;
        }
        placeAtThumbnail();
        animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finished(STATE_TRANSFORM_IN);
                    }
                }).start();
    }

    /** Animates from the full view back to the thumbnail's place. */
    public void d() {
        if (getWidth() == 0 || getHeight() == 0 || originalWidth <= 0 || originalHeight <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    finished(STATE_TRANSFORM_OUT);
                }
            });
            return;
        }
        zoom = 1f;
        int[] onScreen = new int[2];
        getLocationOnScreen(onScreen);
        setPivotX(0);
        setPivotY(0);
        animate().translationX(getTranslationX() + originalX - onScreen[0])
                .translationY(getTranslationY() + originalY - onScreen[1])
                .scaleX(originalWidth / (float) getWidth())
                .scaleY(originalHeight / (float) getHeight())
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finished(STATE_TRANSFORM_OUT);
                    }
                }).start();
    }

    public void setOnTransformListener(b_2 listener) {
        transformListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        if (zoom > 1f || scaleDetector.isInProgress()) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.onTouchEvent(event) || handled;
    }

    private void placeAtThumbnail() {
        if (originalWidth <= 0 || originalHeight <= 0) {
            return;
        }
        int[] onScreen = new int[2];
        getLocationOnScreen(onScreen);
        setPivotX(0);
        setPivotY(0);
        setTranslationX(originalX - onScreen[0]);
        setTranslationY(originalY - onScreen[1]);
        setScaleX(originalWidth / (float) getWidth());
        setScaleY(originalHeight / (float) getHeight());
    }

    private void setZoom(float value, float focusX, float focusY) {
        zoom = Math.max(1f, Math.min(MAX_SCALE, value));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(zoom);
        setScaleY(zoom);
        if (zoom == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    private void finished(int mode) {
        if (transformListener != null) {
            transformListener.a(mode);
        }
    }

    private static float clamp(float value, float max) {
        return Math.max(-max, Math.min(max, value));
    }
}
