/*
 * Pages through a list of banner pictures loaded with Glide, and moves to the next page every 4
 * seconds while resume has been called and pause has not. The handler chain of turner is the
 * shared timer: resume and setBanners restart it, pause and detaching from the window stop it, and
 * it stops on its own when there are fewer than two banners. Tapping a page hands its link to
 * UrlRouter.
 */
package com.ralvodor.view.feature;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvodor.parseBean.ParentBannersParseBean;
import com.ralvodor.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner strip of the class home header: one picture per banner, turning by itself every few
 * seconds while resumed; a tap opens the banner's link.
 */
public class ClassLifeBannerView extends ViewPager {

    private static final long TURN_DELAY = 4000L;

    private final List<ParentBannersParseBean.BannerBean> banners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    /**
     * Reposts itself only while running with at least two banners; otherwise the chain ends until
     * resume posts it again. The modulo wraps the last page back to the first: with 3 banners,
     * page 2 goes to (2+1)%3 = 0.
     */
    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            if (running && banners.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % banners.size(), true);
                handler.postDelayed(this, TURN_DELAY);
            }
        }
    };

    public ClassLifeBannerView(Context context) {
        super(context);
        setAdapter(new BannerAdapter());
    }

    public ClassLifeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new BannerAdapter());
    }

    /** Shows these banners (null or empty hides the strip). */
    public void setBanners(List<ParentBannersParseBean.BannerBean> list) {
        // Null entries are dropped so the adapter never reads a null bean.
        banners.clear();
        if (list != null) {
            for (ParentBannersParseBean.BannerBean bean : list) {
                if (bean != null) {
                    banners.add(bean);
                }
            }
        }
        // Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild
        // every page from the new list.
        getAdapter().notifyDataSetChanged();
        setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        if (running) {
            // Restarts the timer, so a new list gets a full delay before its first turn and a
            // chain that had stopped for lack of banners starts again.
            resume();
        }
    }

    public int getBannerCount() {
        return banners.size();
    }

    /** Starts turning the pages. */
    public void resume() {
        running = true;
        // Removing first keeps a single chain, so repeated resume calls do not speed up the
        // turning.
        handler.removeCallbacks(turner);
        handler.postDelayed(turner, TURN_DELAY);
    }

    /** Stops turning the pages. */
    public void pause() {
        running = false;
        handler.removeCallbacks(turner);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain without clearing running, so a later setBanners or resume starts it
        // again.
        handler.removeCallbacks(turner);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ParentBannersParseBean.BannerBean bean = banners.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription(bean.title);
            // A missing or empty cover leaves the page blank instead of starting a load.
            if (bean.cover != null && bean.cover.length() > 0) {
                Glide.with(container.getContext()).load(bean.cover).into(image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.url != null && bean.url.length() > 0) {
                        UrlRouter.open(v.getContext(), bean.url);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key object, as isViewFromObject expects.
            container.removeView((View) object);
        }
    }
}
