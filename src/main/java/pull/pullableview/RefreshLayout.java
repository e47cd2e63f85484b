/*
 * Wraps a PullableRecyclerView in the pull layout and adds a refresh header, a load-more footer or
 * a blank end-of-list spacer, and a slot for any content view above the header. Header and footer
 * views are kept in local lists so they can be added before an adapter exists; setAdapter copies
 * them into a HeaderFooterAdapter, and later add or remove calls update both. Most methods rely on
 * fields that onFinishInflate creates. Scroll and pull events pass through wrapper listeners that
 * pause or resume image loading, show a no-more-data toast, start auto-loading and resize the
 * header before forwarding to the caller's listeners.
 */
package pull.pullableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvodor.base.ViewBinder;
import com.ralvodor.sharelibrary.R;
import com.imageloader.ImageLoader;
import com.imageloader.listener.LoadListener;

import java.util.ArrayList;
import java.util.List;

import pull.PullableLayout;
import pull.adapter.HeaderFooterAdapter;

/**
 * RecyclerView 自定义布局，增加下拉刷新，上拉加载的效果
 */
public final class RefreshLayout extends PullableLayout {

    //下拉刷新监听接口,继承自PullableLayout 的RefreshListener接口
    public interface OnRefreshListener extends PullableLayout.RefreshListener {
    }

    /**
     * Set in onFinishInflate from getPullableView and null until then, so methods that touch it
     * need inflation to have finished.
     */
    private PullableRecyclerView recyclerView;
    /**
     * Registered as the first header, so a view given to setContentView appears above the refresh
     * header.
     */
    private RelativeLayout contentContainer;//内容容器
    private MyListViewHeader header;
    private MyListViewFooter footer;
    /**
     * Swapped in for footer by setNoMoreData(true); it holds only an empty child 30dp tall that
     * acts as bottom padding.
     */
    private RelativeLayout noContentView;

    private ScrollListenerWrapper scrollListener = new ScrollListenerWrapper();
    private PullListenerWrapper pullListener = new PullListenerWrapper();
    private HeaderFooterAdapter adapter;
    /**
     * When true, each idle stop at the bottom of the list makes the scroll wrapper change state
     * and call loadMore.
     */
    private boolean autoLoad;//是否在滑动到底部时自动加载,就是上拉加载
    private boolean noMoreData;
    /**
     * Set by setNoMoreData and cleared once the toast is shown, so the no-more-data message
     * appears at most once per setNoMoreData call.
     */
    private boolean autoNotice;

    /**
     * Held locally so that headers added before setAdapter can be copied into the adapter later;
     * its size is also the header offset given to recyclerView.
     */
    private List<View> headerViews = new ArrayList<View>();
    private List<View> footerViews = new ArrayList<View>();

    public RefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        //默认下拉刷新距离
        refreshDist = dpToPx(40);
        loadMoreDist = 0;
    }

    @Override
    protected void onFinishInflate() {
        Context context = getContext();
        //没有子View时动态创建PullableRecyclerView
        if (getChildCount() == 0) {
            PullableRecyclerView mRecyclerView = (PullableRecyclerView)
                    View.inflate(context, R.layout.pullable_recyclerview, null);
            addView(mRecyclerView);
        }
        super.onFinishInflate();

        //获取可拉动的RecyclerView
        recyclerView = (PullableRecyclerView) getPullableView();
        //相对布局，用于放内容View
        contentContainer = new RelativeLayout(context);
        //加头部,添加头部View
        header = (MyListViewHeader) View.inflate(context, R.layout.pullable_header, null);
        //加底部
        footer = (MyListViewFooter) View.inflate(context, R.layout.pullable_footer, null);
        noContentView = new RelativeLayout(context);
        noContentView.addView(new View(context), LayoutParams.MATCH_PARENT, dpToPx(30));
        //添加头部
        addHeaderView(contentContainer);
        addHeaderView(header);
        //设置监听
        recyclerView.addOnScrollListener(scrollListener);
        // Registers the wrapper with the base class directly, because the overridden
        // setOnPullListener only sets the wrapper's delegate.
        super.setOnPullListener(pullListener);
    }

    //设置是否没有更多数据
    public void setNoMoreData(boolean noMoreData) {
        // Both footers are removed first, so repeated calls leave just one of them in the footer
        // list.
        removeFooterView(footer);
        removeFooterView(noContentView);
        if (noMoreData) {
            addFooterView(noContentView);
        } else {
            addFooterView(footer);
        }
        // Disabling loading also hides the footer through the override below.
        setPullLoadEnable(!noMoreData);
        recyclerView.setCanPullUp(!noMoreData);
        this.noMoreData = noMoreData;
        this.autoNotice = true;
    }

    public PullableRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RelativeLayout getNoContentView() {
        return noContentView;
    }

    /**
     * @return 刷新的View
     */
    public MyListViewHeader getMyListViewHeader() {
        return header;
    }

    /**
     * @return 底部的View
     */
    public MyListViewFooter getMyListViewFooter() {
        return footer;
    }

    /**
     * @param contentView 内容View
     * @param height      内容View的显示的高度
     */
    public void setContentView(View contentView, int height) {
        // Replaces any earlier content; height is passed straight to the layout params as pixels.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, LayoutParams.MATCH_PARENT, height);
    }

    /**
     * @param pullRefreshEnable 是否允许下拉刷新
     */
    @Override
    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        super.setPullRefreshEnable(pullRefreshEnable);
        // INVISIBLE rather than GONE keeps the header's space in the list.
        header.setVisibility(pullRefreshEnable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @param pullLoadEnable 是否允许上拉加载
     */
    @Override
    public void setPullLoadEnable(boolean pullLoadEnable) {
        super.setPullLoadEnable(pullLoadEnable);
        footer.setVisibility(pullLoadEnable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Only a HeaderFooterAdapter receives the stored headers and footers; any other adapter is
        // set on the list as it is.
        if (adapter != null && adapter instanceof HeaderFooterAdapter) {
            HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) adapter;
            this.adapter = headerFooterAdapter;

            // Stored headers are inserted ahead of any headers the adapter already has, and each
            // view is also cached under its hashCode.
            headerFooterAdapter.getHeaderViews().addAll(0, headerViews);
            int count = headerViews.size();
            for (int i = count - 1; i >= 0; i--) {
                View view = headerViews.get(i);
                headerFooterAdapter.getViewCache().put(view.hashCode(), view);
            }
            // Stored footers are appended after the adapter's existing footers, at index
            // getFooterCount().
            headerFooterAdapter.getFooterViews().addAll(headerFooterAdapter.getFooterCount(), footerViews);
            count = footerViews.size();
            for (int i = count - 1; i >= 0; i--) {
                View view = footerViews.get(i);
                headerFooterAdapter.getViewCache().put(view.hashCode(), view);
            }
        }
        recyclerView.setAdapter(adapter);
    }

    private HeaderFooterAdapter getAdapter() {
        return adapter;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        scrollListener.setDelegate(onScrollListener);
    }

    @Override
    public void setOnPullListener(PullableLayout.OnPullListener onPullListener) {
        pullListener.setDelegate(onPullListener);
    }

    @Override
    protected void onHeaderStateChanged(int state) {
        header.setState(state);
    }

    @Override
    protected void onFooterStateChanged(int state) {
        footer.setState(state);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //如果是第一次布局
        if (firstLayout) {
            firstLayout = false;
            //MaxPullDownHeight为0,表示最大下拉距离为需要显示高度
            if (maxPullDownHeight == 0) {
                setMaxPullDownHeight(getMeasuredHeight());
            }
            //MaxPullUpHeight为0,表示最大上拉距离为需要显示高度
            if (maxPullUpHeight == 0) {
                setMaxPullUpHeight(getMeasuredHeight());
            }
            pullListener.onPullDown(0);
        }

        //拉动的Y值
        int xPullY = (int) getPullUpY();

        //布局位置,这里只改变 recyclerView 的位置
        try {
            // Only the list moves: with xPullY 50 and a layout 1000px tall, it spans 50 to 1050.
            recyclerView.layout(0, xPullY, r - l, b - t + xPullY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        afterLayout();
    }


    /**
     * 将 DIP或DP值转换为px值
     *
     * @param dips dp值
     * @return px值
     */
    public int dpToPx(int dips) {
        // The cast truncates, so 1.5dp-style fractional results drop to the lower pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    /**
     * 给你的界面添加刷新监听
     *
     * @param refreshListener
     */
    public void setMyListViewListener(RefreshLayout.OnRefreshListener refreshListener) {
        //调用父类接口实现
        super.setOnRefreshListener(refreshListener);
    }

    /**
     * 设置下拉刷新的高度
     */
    public void setRefreshDist(int rD) {
        this.refreshDist = rD;
    }

    /**
     * @param view 添加一个Header
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        // The list is told the new header count after each add, so data positions stay offset past
        // every header.
        recyclerView.setHeaderOffset(headerViews.size());

        HeaderFooterAdapter adapter = getAdapter();
        // Before setAdapter the adapter is null, so the view is only recorded here and copied over
        // later.
        if (adapter != null && view != null) {
            adapter.addHeader(view);
        }
    }

    /**
     * @param view
     * @return 移除一个 Header
     */
    public boolean removeHeaderView(View view) {
        headerViews.remove(view);
        recyclerView.setHeaderOffset(headerViews.size());

        HeaderFooterAdapter adapter = getAdapter();
        // Returns false when no adapter is set, even though the view was removed from the local
        // list.
        return adapter != null && adapter.removeHeader(view);
    }

    /**
     * @param view 添加一个Footer
     */
    public void addFooterView(View view) {
        footerViews.add(view);

        HeaderFooterAdapter adapter = getAdapter();
        if (adapter != null && view != null) {
            adapter.addFooter(view);
        }
    }

    /**
     * @param view
     * @return 移除一个Footer
     */
    public boolean removeFooterView(View view) {
        footerViews.remove(view);

        HeaderFooterAdapter adapter = getAdapter();
        return adapter != null && adapter.removeFooter(view);
    }

    /**
     * @param position
     * @param offset
     * @param fromTop  根据此标志选择滚动方式
     */
    public void selectPosition(int position, int offset, boolean fromTop) {
        HeaderFooterAdapter adapter = getAdapter();
        // position + offset is the adapter position; the fromTop branch casts to
        // LinearLayoutManager, and any exception from it is printed and ignored. Nothing scrolls
        // while no adapter is set.
        try {
            if (adapter != null) {
                if (fromTop) {
                    ((android.support.v7.widget.LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position + offset, 0);
                } else {
                    recyclerView.scrollToPosition(position + offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param position 滚动到指定条目
     */
    public void setSelection(int position) {
        selectPosition(position, 0, false);
    }

    /**
     * 滚动到第一个数据条目
     */
    public void scrollToFirstItem() {
        int headerViewsCount = getHeaderViewsCount();
        // Offsetting by the header count lands on the first data item instead of the content view
        // or refresh header.
        selectPosition(0, headerViewsCount, false);
    }

    /**
     * 滑到上方
     *
     * @param fromTop
     */
    public void setSelectTop(boolean fromTop) {
        selectPosition(0, 0, fromTop);
    }

    /**
     * 滑到底部
     *
     * @param fromTop
     */
    public void setSelectBottom(boolean fromTop) {
        int count = getCount();
        // An empty or missing adapter leaves the scroll position unchanged.
        if (count > 0) {
            // With 10 data items and 2 headers this scrolls to adapter position 11, the last data
            // item.
            selectPosition(count - 1, getHeaderViewsCount(), fromTop);
        }
    }

    /**
     * @return 获取头部View的 size
     */
    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    /**
     * @return 获取底部View的 size
     */
    public int getFooterViewsCount() {
        return footerViews.size();
    }

    /**
     * @return 适配器的数据条目数
     */
    public int getCount() {
        // Counts data items only, excluding headers and footers.
        return adapter != null ? adapter.getDataCount() : 0;
    }

    /**
     * @param enable 此方法确定是否为列表启用自动加载
     */
    public void setEnableAutoLoad(boolean enable) {
        this.autoLoad = enable;
    }

    //滑动监听事件拦截，用于控制图片加载和滑到底部自动加载
    private class ScrollListenerWrapper extends RecyclerView.OnScrollListener {

        private RecyclerView.OnScrollListener delegate;

        public void setDelegate(RecyclerView.OnScrollListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //根据状态开启或关闭图片加载器
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //停止滑动时恢复图片加载
                ImageLoader.resume(getContext());

                //分页到最后的提示
                if (noMoreData && autoNotice) {
                    //需要判断是上拉到底部才行
                    if (RefreshLayout.this.recyclerView.isAtBottom()) {
                        autoNotice = false;
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.listnomore), Toast.LENGTH_SHORT).show();
                    }
                }

                //判断是否启用自动加载
                if (autoLoad) {
                    boolean scrollToBottom = getRecyclerView().isAtBottom();
                    // Runs on each idle stop at the bottom while autoLoad is true, so loading can
                    // start again once earlier data has arrived.
                    if (scrollToBottom) {
                        //切换状态并触发加载
                        changeState(4);
                        loadMore();
                    }
                }
            } else {
                //滑动时暂停图片加载
                ImageLoader.pause(getContext());
            }

            // The caller's listener is notified after the internal handling, for every state.
            if (delegate != null) {
                delegate.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (delegate != null) {
                delegate.onScrolled(recyclerView, dx, dy);
            }
        }
    }

    private class PullListenerWrapper implements PullableLayout.OnPullListener {

        private PullableLayout.OnPullListener delegate;

        public PullListenerWrapper() {

        }

        public void setDelegate(PullableLayout.OnPullListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPullDown(float f) {
            if (delegate != null) {
                delegate.onPullDown(f);
            }
            // The header height follows the pull distance on each pull event, after the caller's
            // listener has run.
            header.setVisibleHeight(f);
        }

        @Override
        public void onPullUp(float f) {
            if (delegate != null) {
                delegate.onPullUp(f);
            }
        }
    }

    /**
     * @param url 外部传入url，刷新图片
     */
    public void setRefreshHeaderIcon(String url) {
        // An empty url or missing header leaves the current icon unchanged.
        if (TextUtils.isEmpty(url) || header == null) {
            return;
        }
        final ImageView icon = (ImageView) ViewBinder.of(header).getView(R.id.xlistview_header_icon);
        ImageLoader.displayImage(url, icon, new LoadListener() {
            @Override
            public void onLoaded(String url, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
                boolean isBitmapSucc = bitmap != null;
                // A failed load, which gives a null bitmap, hides the icon with GONE so it takes
                // no space.
                icon.setVisibility(isBitmapSucc ? VISIBLE : GONE);
            }
        });
    }
}
