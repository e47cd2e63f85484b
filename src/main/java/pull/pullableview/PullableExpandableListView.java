/*
 * An ExpandableListView that tells a pull-to-refresh container whether it is at its top or bottom,
 * with flags that can turn either direction off. A PullableListView.ScrollDispatcher is installed
 * as the real scroll listener at construction. Listeners set later become that dispatcher's
 * delegate, so both keep getting scroll events.
 */
package pull.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import pull.Pullable;

/**
 * 自定义上拉更多 下拉刷新ExpandableListView
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

  private boolean pullUpEnabled = true;
  private boolean pullDownEnabled = true;
  private PullableListView.ScrollDispatcher scrollListener;

  public PullableExpandableListView(Context context) {
    super(context);
    initScrollListener(context);
  }

  public PullableExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initScrollListener(context);
  }

  public PullableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initScrollListener(context);
  }

  private void initScrollListener(Context context) {
    scrollListener = new PullableListView.ScrollDispatcher();
    super.setOnScrollListener(scrollListener);
  }

  @Override
  public boolean canPullDown() {
    int count = getCount();
    int position = getFirstVisiblePosition();
    View firstVisibleChild = getChildAt(0);
    // An empty list always counts as at the top. Otherwise position 0 must be the first visible
    // row, with its top edge not above the view's top.
    return pullDownEnabled
        && (count == 0 || (position == 0 && firstVisibleChild != null && firstVisibleChild.getTop() >= 0));
  }

  @Override
  public boolean canPullUp() {
    int count = getCount();
    int position = getLastVisiblePosition();
    // Child indices start at the first visible row. Example: with rows 15 to 19 of 20 visible,
    // child 4 must end at or above the measured height.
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

}
