/*
 * A ListView that tells a pull-to-refresh container whether it is at its top or bottom, and sends
 * every scroll event through ScrollDispatcher. Each constructor installs the dispatcher as the
 * real listener, and it stays there. setOnScrollListener only swaps the delegate the dispatcher
 * forwards to, so the ImageLoader pause and resume calls always run.
 */
package pull.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.imageloader.ImageLoader;

import pull.Pullable;

/**
 * 自定义上拉更多 下拉刷新ListView
 */
public class PullableListView extends ListView implements Pullable {

  private boolean pullUpEnabled = true;
  private boolean pullDownEnabled = true;
  private ScrollDispatcher scrollListener;

  public PullableListView(Context context) {
    super(context);
    initScrollListener(context);
  }

  public PullableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initScrollListener(context);
  }

  public PullableListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initScrollListener(context);
  }

  private void initScrollListener(Context context) {
    scrollListener = new ScrollDispatcher();
    super.setOnScrollListener(scrollListener);
  }

  @Override
  public boolean canPullDown() {
    int count = getCount();
    int position = getFirstVisiblePosition();
    View firstVisibleChild = getChildAt(0);
    // An empty list counts as at the top. Otherwise position 0 must be the first visible row, with
    // its top edge at or below the list's top.
    return pullDownEnabled
        && (count == 0 || (position == 0 && firstVisibleChild != null && firstVisibleChild.getTop() >= 0));
  }

  @Override
  public boolean canPullUp() {
    int count = getCount();
    int position = getLastVisiblePosition();
    // Subtracting the first visible position turns the last visible position into a child index.
    // Example: with rows 15 to 19 of 20 visible, the last row is child 4, and its bottom must not
    // pass the measured height.
    View lastVisibleChild = getChildAt(position - getFirstVisiblePosition());
    return pullUpEnabled
        && (count == 0 || (position == count - 1 && lastVisibleChild != null && lastVisibleChild
            .getBottom() <= getMeasuredHeight()));
  }

  @Override
  public void setCanPullUp(boolean enabled) {
    this.pullUpEnabled = enabled;
  }

  @Override
  public void setCanPullDown(boolean enabled) {
    this.pullDownEnabled = enabled;
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener l) {
    scrollListener.setDelegate(l);
  }


  /**
   * Also used by PullableExpandableListView, which installs it the same way.
   */
  public static class ScrollDispatcher implements AbsListView.OnScrollListener {

    private OnScrollListener delegate;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // ImageLoader is resumed on the idle state and paused on any other state, and only then does
      // the delegate receive the same change.
      if (SCROLL_STATE_IDLE == scrollState) {
        ImageLoader.resume(view.getContext());
      } else {
        ImageLoader.pause(view.getContext());
      }
      if (delegate != null) {
        delegate.onScrollStateChanged(view, scrollState);
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
      // With no delegate set, scroll positions are simply dropped.
      if (delegate != null) {
        delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }
    }

    public void setDelegate(OnScrollListener delegate) {
      this.delegate = delegate;
    }
  }
}
