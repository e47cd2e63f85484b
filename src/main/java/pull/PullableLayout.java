package pull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout around one {@link Pullable} child. A drag down while the child is at its top pulls the
 * layout down; released past {@link #refreshDist} it refreshes. A drag up while the child is at its
 * bottom pulls it up; released past {@link #loadMoreDist} it loads more. The pull distances go to
 * the {@link OnPullListener}, the states to {@link #onHeaderStateChanged(int)} and
 * {@link #onFooterStateChanged(int)}, and the refresh and load requests to the
 * {@link RefreshListener}, until {@link #refreshFinish(int, long)} or
 * {@link #loadMoreFinish(int, long)} ends them.
 */
public class PullableLayout extends RelativeLayout {

    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DONE = 5;
    public static final int FAIL = 10;

    /**
     * The finger moves this many pixels for one pixel of pull.
     */
    private static final float RESISTANCE = 2f;
    private static final long BACK_DURATION = 200L;

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnPullListener {
        /**
         * @param distance how far the layout is pulled down, 0 or more
         */
        void onPullDown(float distance);

        /**
         * @param distance how far the layout is pulled up, 0 or less
         */
        void onPullUp(float distance);
    }

    /** Pull-down distance past which a release refreshes. */
    protected float refreshDist;
    /** Pull-up distance past which a release loads more. */
    protected float loadMoreDist;
    protected boolean firstLayout = true;
    /** Largest pull-down distance; 0 until the first layout sets it. */
    protected int maxPullDownHeight;
    /** Largest pull-up distance; 0 until the first layout sets it. */
    protected int maxPullUpHeight;

    private int state = INIT;
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    private boolean pulling;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private RefreshListener refreshListener;
    private OnPullListener onPullListener;
    private View pullableView;
    private ValueAnimator downAnimator;
    private ValueAnimator upAnimator;

    public PullableLayout(Context context) {
        super(context);
    }

    public PullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable) {
                pullableView = child;
                break;
            }
        }
    }

    /**
     * The first child that implements {@link Pullable}, found when the layout was inflated.
     */
    public View getPullableView() {
        return pullableView;
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnPullListener(OnPullListener onPullListener) {
        this.onPullListener = onPullListener;
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnable = pullRefreshEnable;
    }

    public void setPullLoadEnable(boolean pullLoadEnable) {
        this.pullLoadEnable = pullLoadEnable;
    }

    public boolean isPullLoadEnable() {
        return pullLoadEnable;
    }

    public void setMaxPullDownHeight(int maxPullDownHeight) {
        this.maxPullDownHeight = maxPullDownHeight;
    }

    public void setMaxPullUpHeight(int maxPullUpHeight) {
        this.maxPullUpHeight = maxPullUpHeight;
    }

    public float getPullDownY() {
        return pullDownY;
    }

    /**
     * How far the layout is pulled up, 0 or less.
     */
    public float getPullUpY() {
        return pullUpY;
    }

    public int getState() {
        return state;
    }

    /**
     * Moves to a state and shows it: refresh states on the header, load states on the footer, and
     * INIT, DONE and FAIL on both.
     */
    protected void changeState(int newState) {
        state = newState;
        switch (newState) {
            case RELEASE_TO_REFRESH:
            case REFRESHING:
                onHeaderStateChanged(newState);
                break;
            case RELEASE_TO_LOAD:
            case LOADING:
                onFooterStateChanged(newState);
                break;
            default:
                onHeaderStateChanged(newState);
                onFooterStateChanged(newState);
                break;
        }
    }

    /**
     * Shows a refresh state on the {@link PullHeader} children of this layout. Subclasses that
     * keep their header elsewhere override this.
     */
    protected void onHeaderStateChanged(int state) {
        showStateOnChildren(state);
    }

    /**
     * Shows a load state on the {@link PullHeader} children of this layout. Subclasses that keep
     * their footer elsewhere override this.
     */
    protected void onFooterStateChanged(int state) {
        showStateOnChildren(state);
    }

    private void showStateOnChildren(int state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PullHeader) {
                ((PullHeader) child).setState(state);
            }
        }
    }

    /**
     * Asks the listener for more data, unless loading is switched off, a load is still running or
     * a refresh is under way; then the shown state goes back to what is really happening.
     */
    protected void loadMore() {
        if (!pullLoadEnable || loadingMore || refreshing) {
            int current = refreshing ? REFRESHING : (loadingMore ? LOADING : INIT);
            if (state != current) {
                changeState(current);
            }
            return;
        }
        loadingMore = true;
        if (state != LOADING) {
            changeState(LOADING);
        }
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    private void refresh() {
        refreshing = true;
        changeState(REFRESHING);
        animatePullDown(refreshDist);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Ends a refresh: shows the result state, and after the delay closes the pull and returns to
     * INIT.
     *
     * @param result DONE or FAIL
     */
    public void refreshFinish(int result, long delayMillis) {
        if (!refreshing && pullDownY == 0) {
            return;
        }
        refreshing = false;
        changeState(result);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePullDown(0);
                if (!refreshing && !loadingMore) {
                    changeState(INIT);
                }
            }
        }, delayMillis);
    }

    /**
     * Ends a load started by a pull up or by {@link #loadMore()}.
     *
     * @param result DONE or FAIL
     */
    public void loadMoreFinish(int result, long delayMillis) {
        boolean wasLoading = loadingMore || state == LOADING || pullUpY != 0;
        loadingMore = false;
        if (!wasLoading) {
            return;
        }
        changeState(result);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePullUp(0);
                if (!refreshing && !loadingMore) {
                    changeState(INIT);
                }
            }
        }, delayMillis);
    }

    public void stopRefresh() {
        refreshFinish(DONE, 0L);
    }

    public void stopLoadMore() {
        loadMoreFinish(DONE, 0L);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Pullable pullable = pullableView instanceof Pullable ? (Pullable) pullableView : null;
        if (pullable == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                cancelAnimators();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                boolean wasPulling = pulling;
                pulling = pullBy(pullable, dy);
                if (pulling) {
                    if (!wasPulling) {
                        // The child stops tracking this gesture, so it neither scrolls nor clicks.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                } else if (wasPulling) {
                    // The pull closed under the finger: the child takes the gesture over from here.
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean consumed = pulling;
                pulling = false;
                release();
                if (consumed) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies a finger move to the pull. Returns whether the layout is pulled after it.
     */
    private boolean pullBy(Pullable pullable, float dy) {
        if (pullDownY > 0 || (dy > 0 && pullRefreshEnable && !loadingMore && pullable.canPullDown())) {
            float max = maxPullDownHeight > 0 ? maxPullDownHeight : Float.MAX_VALUE;
            setPullDownY(Math.min(max, Math.max(0, pullDownY + dy / RESISTANCE)));
            if (!refreshing) {
                changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
            }
            return pullDownY > 0;
        }
        if (pullUpY < 0 || (dy < 0 && pullLoadEnable && !refreshing && !loadingMore && pullable.canPullUp())) {
            float max = maxPullUpHeight > 0 ? maxPullUpHeight : Float.MAX_VALUE;
            setPullUpY(Math.max(-max, Math.min(0, pullUpY + dy / RESISTANCE)));
            if (!loadingMore) {
                changeState(-pullUpY > loadMoreDist ? RELEASE_TO_LOAD : INIT);
            }
            return pullUpY < 0;
        }
        return false;
    }

    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            refresh();
        } else if (refreshing) {
            animatePullDown(pullDownY > 0 ? refreshDist : 0);
        } else if (pullDownY > 0) {
            animatePullDown(0);
        }
        if (state == RELEASE_TO_LOAD) {
            loadMore();
        }
        if (pullUpY < 0) {
            animatePullUp(0);
        }
    }

    private void setPullDownY(float y) {
        pullDownY = y;
        if (onPullListener != null) {
            onPullListener.onPullDown(pullDownY);
        }
    }

    private void setPullUpY(float y) {
        pullUpY = y;
        if (onPullListener != null) {
            onPullListener.onPullUp(pullUpY);
        }
        requestLayout();
    }

    private void animatePullDown(float target) {
        if (downAnimator != null) {
            downAnimator.cancel();
        }
        if (pullDownY == target) {
            return;
        }
        downAnimator = ValueAnimator.ofFloat(pullDownY, target).setDuration(BACK_DURATION);
        downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullDownY((Float) animation.getAnimatedValue());
            }
        });
        downAnimator.start();
    }

    private void animatePullUp(float target) {
        if (upAnimator != null) {
            upAnimator.cancel();
        }
        if (pullUpY == target) {
            return;
        }
        upAnimator = ValueAnimator.ofFloat(pullUpY, target).setDuration(BACK_DURATION);
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullUpY((Float) animation.getAnimatedValue());
            }
        });
        upAnimator.start();
    }

    private void cancelAnimators() {
        if (downAnimator != null) {
            downAnimator.cancel();
        }
        if (upAnimator != null) {
            upAnimator.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (firstLayout) {
            firstLayout = false;
            if (maxPullDownHeight == 0) {
                setMaxPullDownHeight(getMeasuredHeight());
            }
            if (maxPullUpHeight == 0) {
                setMaxPullUpHeight(getMeasuredHeight());
            }
        }
        if (pullableView != null && pullUpY != 0) {
            pullableView.offsetTopAndBottom((int) pullUpY);
        }
        afterLayout();
    }

    /**
     * Runs after every layout pass. A first layout made while the layout had no height leaves the
     * pull limits at 0, which would block every pull; they are taken from the first real height.
     */
    protected void afterLayout() {
        int height = getMeasuredHeight();
        if (height > 0) {
            if (maxPullDownHeight == 0) {
                maxPullDownHeight = height;
            }
            if (maxPullUpHeight == 0) {
                maxPullUpHeight = height;
            }
        }
    }
}
