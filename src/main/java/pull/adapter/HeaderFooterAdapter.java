/*
 * Lays out a RecyclerView as header views, then data items, then footer views, drawn from three
 * lists that this adapter keeps. Adapter positions run through these three segments in that order,
 * so a data index is the position minus the header count. Each header and footer view is cached
 * under its hashCode, which getItemViewType reports as its view type, so onCreateViewHolder wraps
 * the cached view instead of building a new one. Data rows are created and bound by the subclass
 * through createItemViewHolder and bindItemViewHolder. Grid and staggered grid managers are made
 * to give headers and footers the full row width.
 */
package pull.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter {

  /**
   * Returned by getItemViewType for positions past every segment and for a null header or footer
   * entry.
   */
  public static final int NO_POSITION = -1;

  protected Context context;

  private List<View> headerViews;

  private List<View> footerViews;

  /**
   * The constructor and setItems store the caller's list itself rather than a copy, and neither
   * leaves this field null.
   */
  private List<T> items;

  /**
   * Maps a header or footer view's hashCode to that view, so createHolder can reuse the view when
   * that hashCode comes back as a view type.
   */
  private SparseArray<View> viewCache;

  public HeaderFooterAdapter(Context context) {
    this(context, null);
  }

  public HeaderFooterAdapter(Context context, List<T> items) {
    this.context = context;
    this.items = items != null ? items : new ArrayList<T>();
    this.headerViews = new ArrayList<>();
    this.footerViews = new ArrayList<>();
    this.viewCache = new SparseArray<>();
  }

  /**
   * 创建新的ViewHolder时调用该方法.
   * 
   * @param viewType 视图类型
   * @return 数据项目ViewHolder
   */
  public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
    // A hit means viewType came from a header or footer, so the existing view is wrapped; any
    // other type goes to the subclass.
    View cacheView = viewCache.get(viewType);
    return cacheView != null ? new ItemViewHolder(cacheView) : createItemViewHolder(parent, viewType);
  }

  /**
   * ViewHolder和数据项目绑定前调用该方法.
   * 
   * @param position 项目位置
   */
  public void bindViewHolder(ItemViewHolder holder, int position) {
    int headerCount = getHeaderCount();
    int footerCount = getFooterCount();
    int dataCount = getDataCount();
    // Headers and footers are skipped because their views are already built. Example: with 2
    // headers and 5 items, position 4 gives index 2, the third item.
    if (holder != null && ((position < 0 || position >= headerCount/*不是头部*/))
        && (position < headerCount + dataCount/*不是尾部*/)) {
      int index = position - headerCount;
      // Stores the item in the holder under its data index, so getTag(index) can read it back
      // later.
      holder.setTag(index, items.get(index));
      bindItemViewHolder(holder, index);
    }
  }

  public abstract ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType);

  public abstract void bindItemViewHolder(ItemViewHolder holder, int position);

  public void setFullSpan(final ItemViewHolder holder) {

    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
    // Only staggered grid rows are changed: a header or footer row is set to span every column,
    // while data rows keep one column.
    if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
        && !isDataPosition(holder.getLayoutPosition())) {
      StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
      p.setFullSpan(true);
    }
  }

  private boolean isDataPosition(int position) {
    int headerCount = getHeaderCount();
    int dataCount = getDataCount();
    // Example: 2 headers and 5 items make positions 2 through 6 data rows.
    return headerCount <= position && position < headerCount + dataCount;
  }

  /**
   * 获取数据集合
   * 
   * @return
   */
  public List<T> getItems() {
    return items;
  }

  /**
   * 设置数据源
   * 
   * @param items
   */
  public void setItems(List<T> items) {
    // A null argument empties the current list instead of storing null, so the rest of the adapter
    // can use items without null checks. Neither branch notifies the RecyclerView, so the caller
    // has to.
    if (items == null) {
      this.items.clear();
    } else {
      this.items = items;
    }
  }

  /**
   * Return view cache
   * 
   * @return
   */
  public SparseArray<View> getViewCache() {
    return viewCache;
  }

  /**
   * 获取头部view的数量
   * 
   * @return
   */
  public int getHeaderCount() {
    return headerViews == null ? 0 : headerViews.size();
  }

  /**
   * 获取头部list
   * 
   * @return
   */
  public List<View> getHeaderViews() {
    return headerViews;
  }

  /**
   * 获取尾部view的数量
   * 
   * @return
   */
  public int getFooterCount() {
    return footerViews == null ? 0 : footerViews.size();
  }

  /**
   * 获取尾部list
   * 
   * @return
   */
  public List<View> getFooterViews() {
    return footerViews;
  }

  /**
   * Return the number of data item
   * 
   * @return
   */
  public int getDataCount() {
    return items == null ? 0 : items.size();
  }

  /**
   * Get data number
   * 
   * @return
   */
  public int getDataSize() {
    return getDataCount();
  }

  /**
   * 添加头部
   * 
   * @param view
   */
  public void addHeader(View view) {
    // The hashCode key is the same value getItemViewType() returns as this header's view type, which
    // createHolder then finds in the cache.
    viewCache.put(view.hashCode(), view);
    int pos = getHeaderCount();
    headerViews.add(view);
    notifyItemInserted(pos);
  }

  /**
   * 移除头部
   * 
   * @param view
   * @return
   */
  public boolean removeHeader(View view) {
    viewCache.remove(view.hashCode());
    // If the view is not a header, pos is -1, a full refresh is sent instead, and the method
    // returns false.
    int pos = headerViews.indexOf(view);
    boolean result = headerViews.remove(view);
    if (pos > -1) {
      notifyItemRemoved(pos);
    } else {
      notifyDataSetChanged();
    }
    return result;
  }

  /**
   * 添加尾部
   * 
   * @param view
   */
  public void addFooter(View view) {
    viewCache.put(view.hashCode(), view);
    // getItemCount() is the total row count, so the new footer's position is right after the current last
    // row.
    int pos = getItemCount();
    this.footerViews.add(view);
    notifyItemInserted(pos);
  }

  /**
   * 移除尾部
   * 
   * @param view
   * @return
   */
  public boolean removeFooter(View view) {
    viewCache.remove(view.hashCode());
    int pos = footerViews.indexOf(view);
    boolean result = footerViews.remove(view);
    if (pos > -1) {
      // Turns the footer index into an adapter position: with 2 headers and 5 items, footer index
      // 1 becomes position 8.
      pos += getHeaderCount() + getDataCount();
      notifyItemRemoved(pos);
    } else {
      notifyDataSetChanged();
    }
    return result;
  }

  /**
   * 添加数据项目
   * 
   * @param data
   */
  public void addItem(T data) {
    // The position is taken before the add, so it is the slot the new item lands in, just ahead of
    // the footers.
    int pos = getHeaderCount() + getDataCount();
    items.add(data);
    notifyItemInserted(pos);
  }

  /**
   * 添加数据项目集合
   * 
   * @param data
   */
  public void addItems(List<T> data) {
    // Example: with 1 header and 3 items, adding 2 items reports an insert at positions 4 and 5.
    int pos = getHeaderCount() + getDataCount();
    items.addAll(data);
    notifyItemRangeInserted(pos, data.size());
  }

  /**
   * 添加一个
   * 
   * @param data
   */
  public void appendItem(T data) {
    // Unlike addItem, this method and the next two change the list without notifying the
    // RecyclerView, so a notify call must follow.
    items.add(data);
  }

  /**
   * 清除item list
   */
  public void clearItems() {
    items.clear();
  }

  /**
   * 添加更多
   * 
   * @param data
   */
  public void appendItems(Collection<T> data) {
    items.addAll(data);
  }

  /**
   * 根据position获取item
   * 
   * @param position
   * @return
   */
  public T getItem(int position) {
    // Takes a data index, not an adapter position, and returns null for any index out of range.
    return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
  }

  /**
   * Subclasses override this to give data rows their own types and receive the data index. The
   * default puts every data row under type 0.
   */
  public int getDataViewType(int position) {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getItemViewType(int position) {
    int viewType = NO_POSITION;
    int dataCount = getDataCount();
    int headerCount = getHeaderCount();
    int footerCount = getFooterCount();
    // Segments are tested in order: headers, then data, then footers. Each test only needs an
    // upper bound because the earlier tests ruled out lower positions.
    if (position >= 0 && position < headerCount) {
      View headerView = headerViews.get(position);
      viewType = headerView == null ? NO_POSITION : headerView.hashCode();
    } else if (position < headerCount + dataCount) {
      viewType = getDataViewType(position - headerCount);
    } else if (position < (footerCount + headerCount + dataCount)) {
      View footerView = footerViews.get(position - headerCount - dataCount);
      viewType = footerView == null ? NO_POSITION : footerView.hashCode();
    }
    return viewType;
  }

  @Override
  public int getItemCount() {
    return getDataCount() + getHeaderCount() + getFooterCount();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((ItemViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    setFullSpan((ItemViewHolder) holder);
  };

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    final RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
    // The span lookup is installed only if a GridLayoutManager is already set when the adapter
    // attaches.
    if (mgr instanceof GridLayoutManager) {
      final GridLayoutManager gridLayoutManager = (GridLayoutManager) mgr;
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // Example: with a span count of 3, each header or footer takes all 3 spans and each data
          // item takes 1.
          return isDataPosition(position) ? 1 : gridLayoutManager.getSpanCount();
        }
      });
    }
  }

  public Context getContext() {
    return context;
  }

  public static class ItemViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<Object> tags;

    public ItemViewHolder(View itemView) {
      super(itemView);
    }

    public void setTag(int pos, Object data) {
      // The tag array is created only when the first tag is stored.
      if (this.tags == null) {
        this.tags = new SparseArray<>();
      }
      this.tags.put(pos, data);
    }

    public Object getTag(int pos) {
      return this.tags != null ? this.tags.get(pos) : null;
    }

  }
}
