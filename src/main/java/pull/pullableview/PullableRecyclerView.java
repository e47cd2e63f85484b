/*
 * A RecyclerView that tells a pull-to-refresh container whether it sits at its top or bottom,
 * working with linear and staggered grid layout managers. Each constructor installs
 * FixecLinearLayoutManager, whose scroll calls catch exceptions. isAtTop and isAtBottom compare
 * the first and last visible positions with the adapter's item count. A header offset lets the
 * list still count as at the top while any row up to that position is first. Unless drawGlows is
 * set, each draw first calls RecyclerView's invalidateGlows by reflection through GlowUtils.
 */
package pull.pullableview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.GlowUtils;

import pull.Pullable;

/**
 * 自定义可刷新的RecyclerView
 */
public class PullableRecyclerView extends RecyclerView implements Pullable {

  /**
   * Highest first visible position that still counts as the top. Example: with 1, the list is at
   * the top while position 0 or 1 is first and child 0 starts at or below the top edge.
   */
  private int headerOffset;

  private boolean pullDownEnabled = true;
  private boolean pullUpEnabled = true;

  private boolean drawGlows;

  public PullableRecyclerView(Context context) {
    super(context);
    initLayoutManager(context);
  }

  public PullableRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayoutManager(context);
  }

  public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initLayoutManager(context);
  }

  private void initLayoutManager(Context context) {
    super.setLayoutManager(new FixecLinearLayoutManager(context));
  }

  @Override
  public void draw(Canvas c) {
    // drawGlows is false by default, so this call runs before every draw until setDrawGlows(true)
    // is called.
    if (!drawGlows) {
      GlowUtils.invokeViaReflection(RecyclerView.class.getName(), "invalidateGlows", this);
    }
    super.draw(c);
  }

  @Override
  public boolean canPullDown() {
    return pullDownEnabled && isAtTop();
  }

  @Override
  public boolean canPullUp() {
    return pullUpEnabled && isAtBottom();
  }

  @Override
  public void setCanPullUp(boolean canPullUp) {
    pullUpEnabled = canPullUp;
  }

  @Override
  public void setCanPullDown(boolean canPullDown) {
    pullDownEnabled = canPullDown;
  }


  public boolean isAtTop() {
    int count = getCount();
    int position = getFirstVisiblePosition();
    View firstVisibleChild = getChildAt(0);
    // An empty adapter counts as at the top, and so does a first visible position up to
    // headerOffset whose first child has not moved above the top edge.
    return count == 0 || (position <= headerOffset && firstVisibleChild != null && firstVisibleChild.getTop() >= 0);
  }

  public boolean isAtBottom() {
    int count = getCount();
    int position = getLastVisiblePosition();
    View lastVisibleChild = getChildAt(position - getFirstVisiblePosition());
    // Child indices start at the first visible position. Example: with rows 15 to 19 of 20
    // visible, child 4 must end at or above the measured height.
    return count == 0 || (position == count - 1 && lastVisibleChild != null && lastVisibleChild.getBottom() <= getMeasuredHeight());
  }

  public static class FixecLinearLayoutManager extends LinearLayoutManager {
    public FixecLinearLayoutManager(Context context) {
      super(context);
    }

    @Override
    public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
      int result = 0;
      try {
        // Any exception from the scroll is printed and swallowed, and the method then returns 0,
        // reporting no distance scrolled.
        result = super.scrollHorizontallyBy(dx, recycler, state);
      } catch (Exception e) {
        e.printStackTrace();
        // ignore this error.
      }
      return result;
    }

    @Override
    public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
      int result = 0;
      try {
        result = super.scrollVerticallyBy(dy, recycler, state);
      } catch (Exception e) {
        e.printStackTrace();
        // ignore this error.
      }
      return result;
    }
  }

  public int getFirstVisiblePosition() {
    int position = -1;
    final LayoutManager layoutManager = getLayoutManager();
    // GridLayoutManager and FixecLinearLayoutManager both extend LinearLayoutManager, so they take
    // this branch. Managers of any other kind leave the result at -1.
    if (layoutManager instanceof LinearLayoutManager) {
      position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] indices = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) null);
      if (indices != null && indices.length != 0) {
        position = -1;
        for (int i = 0; i < indices.length; i++) {
          // Keeps the smallest position across spans. A -1 result is always replaced by the next
          // value, so [-1, 4, 2] gives 2.
          if (position == -1 || position > indices[i]) {
            position = indices[i];
          }
        }
      }
    }
    return position;
  }

  public int getLastVisiblePosition() {
    int position = -1;
    final LayoutManager layoutManager = getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] indices = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
      if (indices != null && indices.length != 0) {
        position = -1;
        for (int i = 0; i < indices.length; i++) {
          // Keeps the largest position across spans, e.g. [7, 9, 8] gives 9.
          if (position == -1 || position < indices[i]) {
            position = indices[i];
          }
        }
      }
    }
    return position;
  }

  public int getCount() {
    Adapter adapter = getAdapter();
    // Counts every adapter row, headers and footers included. With no adapter set, the list counts
    // as empty.
    return adapter != null ? adapter.getItemCount() : 0;
  }

  public void setHeaderOffset(int headerOffset) {
    this.headerOffset = headerOffset;
  }

  public int getHeaderOffset() {
    return headerOffset;
  }

  public void setDrawGlows(boolean drawGlows) {
    this.drawGlows = drawGlows;
  }

  public boolean getDrawGlows() {
    return drawGlows;
  }

}
