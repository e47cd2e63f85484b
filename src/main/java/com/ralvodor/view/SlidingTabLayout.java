/*
 * Builds one tab per pager page in setViewPager, keeping each tab's title view with its original
 * text colours and typeface in lists indexed like the strip's children. The pager then drives the
 * row through pagerListener: paging sets the strip's position and offset, which it uses to slide
 * the bar, and scrolls the row; a page selection restyles the titles. Style setters may come at
 * any time because they reapply to existing titles, but setCustomTabView only shapes tabs made by
 * a later setViewPager call.
 */
package com.ralvodor.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a ViewPager: one tab per page, titled with the adapter's page title. A tap
 * selects the page; the selected tab gets the selected text colour and typeface and a bar under
 * it that follows the paging. Tabs share the width (mode 1) or keep their own and scroll
 * (mode 0). Optional lines: dividers between tabs (colour 0 hides them) and a line along the
 * bottom.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    /**
     * The only child of this scroll view; the tabs are its children, so a child index is the page
     * index.
     */
    private final TabStrip strip;
    /**
     * Parallel to the strip's children; an entry is null when a tab has no title TextView, which
     * keeps the indexes aligned.
     */
    private final List<TextView> titles = new ArrayList<>();
    /**
     * Read when each tab is made, so refreshTitles can restore them once a tab stops being the
     * selected one.
     */
    private final List<ColorStateList> titleColors = new ArrayList<>();
    private final List<Typeface> titleTypefaces = new ArrayList<>();
    private int tabLayoutId;
    private int tabTextViewId;
    /**
     * Null until set; without it a selected title keeps its own colour list, which may still react
     * to setSelected.
     */
    private Integer selectedTextColor;
    private Typeface selectedTypeface;
    private int tabMode = MODE_SCROLLABLE;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left and offset the fraction toward the next, so
            // position 2 with offset 0.25 puts the bar a quarter of the way from tab 2 to tab 3.
            strip.position = position;
            strip.offset = positionOffset;
            strip.invalidate();
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower, which the equal
        // weights of fixed mode need.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Each tab is made from the layout; its title goes in the TextView textViewId. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
    }

    /**
     * Colours are picked by tab index modulo the array length, so at least one is needed; with
     * two, even tabs take the first.
     */
    public void setSelectedIndicatorColors(int... colors) {
        strip.indicatorColors = colors;
        strip.invalidate();
    }

    /** The bar's width in px; 0 makes it as wide as the tab. */
    public void setSelectedIndicatorWidth(int width) {
        strip.indicatorWidth = width;
        strip.invalidate();
    }

    public void setDividerColors(int... colors) {
        strip.dividerColors = colors;
        strip.invalidate();
    }

    public void setNeedUnderLine(boolean needUnderLine) {
        strip.underLine = needUnderLine;
        strip.invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        refreshTitles();
    }

    public void setSelectedTypeface(Typeface typeface) {
        selectedTypeface = typeface;
        refreshTitles();
    }

    /** {@link #MODE_FIXED} or {@link #MODE_SCROLLABLE}. */
    public void setTabMode(int mode) {
        tabMode = mode;
        // Existing tabs get new params here; tabs made later read the mode in tabParams.
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    /** Told of the pager's paging, after the tabs followed it. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Makes one tab for each page of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        // All four are cleared together so the lists stay as long as the strip's children.
        strip.removeAllViews();
        titles.clear();
        titleColors.clear();
        titleTypefaces.clear();
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pagerListener);
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = createTab();
            TextView title = tabTextViewId != 0 ? (TextView) tab.findViewById(tabTextViewId) : null;
            if (title == null && tab instanceof TextView) {
                title = (TextView) tab;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            titles.add(title);
            titleColors.add(title != null ? title.getTextColors() : null);
            titleTypefaces.add(title != null ? title.getTypeface() : null);
            final int index = i;
            // A tap only sets the pager's item; the tab restyles when the pager reports the
            // selection back through pagerListener.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            strip.addView(tab, tabParams());
        }
        strip.position = pager.getCurrentItem();
        strip.offset = 0;
        select(pager.getCurrentItem());
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    /** The view of tab index, or null. */
    public View getTabView(int index) {
        return strip.getChildAt(index);
    }

    private View createTab() {
        if (tabLayoutId != 0) {
            return LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
        }
        TextView tab = new TextView(getContext());
        // dp rounds to whole pixels: at density 2, 16 dp gives 32 px of padding on each side.
        int pad = dp(16);
        tab.setPadding(pad, 0, pad, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return tab;
    }

    private LinearLayout.LayoutParams tabParams() {
        // Fixed mode gives each tab width 0 and weight 1, so four tabs in a 400 px row get 100 px
        // each.
        return tabMode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void select(int position) {
        strip.selected = position;
        refreshTitles();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Marks the view selected so selector backgrounds and colour lists in custom tabs
            // follow the page.
            strip.getChildAt(i).setSelected(i == position);
        }
        // Mid-swipe the offset is nonzero and onPageScrolled owns the bar's position; only a
        // settled pager lets selection move it, as after setViewPager set the offset to 0.
        if (strip.offset == 0) {
            strip.position = position;
            strip.invalidate();
        }
    }

    private void refreshTitles() {
        for (int i = 0; i < titles.size(); i++) {
            TextView title = titles.get(i);
            if (title == null) {
                continue;
            }
            boolean selected = i == strip.selected;
            // A selected title takes selectedTextColor when one is set; otherwise the saved
            // colours come back.
            if (selected && selectedTextColor != null) {
                title.setTextColor(selectedTextColor);
            } else if (titleColors.get(i) != null) {
                title.setTextColor(titleColors.get(i));
            }
            title.setTypeface(selected && selectedTypeface != null ? selectedTypeface : titleTypefaces.get(i));
        }
    }

    /** Keeps the tab under the bar in the middle of the row while paging. */
    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Aims at the middle of the gliding tab position: tab left 300, width 100, offset 0.5 and
        // a 400 px row give x = 300 + 50 - 150 = 200.
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Max keeps x from going negative for the first tabs; HorizontalScrollView.scrollTo clamps
        // the far end itself.
        scrollTo(Math.max(0, x), 0);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The tabs in a row, with the bar, the dividers and the bottom line drawn over them. */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] indicatorColors = {0xFF33B5E5};
        int[] dividerColors = {0x1A000000};
        int indicatorWidth;
        boolean underLine = true;
        int position;
        int selected;
        float offset;

        TabStrip(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int height = getHeight();
            int count = getChildCount();
            if (underLine) {
                paint.setColor(0x1A000000);
                canvas.drawRect(0, height - dp(1), getWidth(), height, paint);
            }
            if (count == 0) {
                return;
            }
            // One divider after every tab but the last, 1 dp wide centred on the tab's right edge,
            // over the middle half of the height.
            for (int i = 0; i < count - 1; i++) {
                int color = dividerColors[i % dividerColors.length];
                if (color != 0) {
                    View tab = getChildAt(i);
                    paint.setColor(color);
                    canvas.drawRect(tab.getRight() - dp(0.5f), height / 4f, tab.getRight() + dp(0.5f), height * 3 / 4f, paint);
                }
            }
            // Clamps a pager position past the last tab, as when the adapter gained pages after
            // setViewPager.
            int index = Math.min(position, count - 1);
            View tab = getChildAt(index);
            float left = tab.getLeft();
            float right = tab.getRight();
            if (offset > 0 && index < count - 1) {
                View next = getChildAt(index + 1);
                // Slides both edges toward the next tab: tab 2 at 200–300 and tab 3 at 300–420
                // with offset 0.5 give 250–360.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            if (indicatorWidth > 0) {
                float center = (left + right) / 2;
                // A set width keeps the slid centre: centre 305 and width 40 give 285–325.
                left = center - indicatorWidth / 2f;
                right = center + indicatorWidth / 2f;
            }
            // The colour is that of the tab at index, switched without blending as the bar passes;
            // the 3 dp bar covers the bottom line.
            paint.setColor(indicatorColors[index % indicatorColors.length]);
            canvas.drawRect(left, height - dp(3), right, height, paint);
        }
    }
}
