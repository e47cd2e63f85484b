/*
 * A ViewPager for banners. setAdapter shows a BannerAdapter, reports its first banner and
 * schedules the turn runnable, which every INTERVAL ms moves to the next page and wraps to the
 * first, as long as there are at least two. Every page change also reports the selected banner to
 * the OnPageSelectListener. stopAutoScroll and release remove the pending turn.
 */
package com.ralvodor.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager of banners that turns to the next one every few seconds while it has more than one, and
 * tells its listener which banner came into view.
 */
public class BannerView extends ViewPager {

    /**
     * Milliseconds between automatic turns.
     */
    private static final long INTERVAL = 4000;

    /** Told each banner that comes into view, the first one when the adapter is set. */
    public interface OnPageSelectListener {
        void onAdExposure(int position, Object entity);
    }

    /** Makes the view of one banner. */
    public interface BannerItemCreator {
        View createView(Object data);
    }

    /** The banners of a list, each shown by the view its creator makes. */
    public static class BannerAdapter<T> extends PagerAdapter {
        private final List<T> items;
        private final BannerItemCreator creator;

        public BannerAdapter(Context context, List<T> items, BannerItemCreator creator) {
            this.items = items;
            this.creator = creator;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        T getItem(int position) {
            return items.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = creator.createView(items.get(position));
            if (view == null) {
                // A null view from the creator is replaced by an empty one, so the pager still
                // gets a page to add and to match in isViewFromObject.
                view = new View(container.getContext());
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private OnPageSelectListener listener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Checked on every run, so the turning stops by itself once the adapter has fewer than
            // two banners.
            if (canAutoScroll()) {
                // The modulo wraps the last page to the first: with 3 banners, page 2 goes to (2 +
                // 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
                postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for both automatic and swiped page changes, so every banner that comes
                // into view is reported.
                expose(position);
            }
        });
    }

    public void setOnPageSelect(OnPageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a BannerAdapter, so it overloads rather than overrides ViewPager.setAdapter; a call
     * typed as a plain PagerAdapter skips the first report and the auto-turn.
     */
    public void setAdapter(BannerAdapter adapter) {
        super.setAdapter(adapter);
        expose(0);
        startAutoScroll();
    }

    private void expose(int position) {
        PagerAdapter adapter = getAdapter();
        // Only BannerAdapter pages are reported, and only in range, so an empty adapter reports
        // nothing.
        if (listener != null && adapter instanceof BannerAdapter && position < adapter.getCount()) {
            listener.onAdExposure(position, ((BannerAdapter) adapter).getItem(position));
        }
    }

    public boolean canAutoScroll() {
        return getAdapter() != null && getAdapter().getCount() > 1;
    }

    public void startAutoScroll() {
        // Removing any pending turn first keeps repeated calls from stacking several runnables.
        stopAutoScroll();
        if (canAutoScroll()) {
            postDelayed(turn, INTERVAL);
        }
    }

    public void stopAutoScroll() {
        removeCallbacks(turn);
    }

    public void release() {
        // Drops the listener as well, so later page changes report nothing.
        stopAutoScroll();
        listener = null;
    }
}
