/*
 * A pull-to-refresh header that shows a hint text and a loading indicator chosen by an integer
 * state, and whose visible height can be set while the user drags. Its first child is the content
 * whose height changes, and both it and the loading image are found after inflation. The header
 * must therefore be inflated from a layout that has that child, before setState or
 * setVisibleHeight run.
 */
package pull.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.base.ViewBinder;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingUtil;

import pull.PullHeader;

/**
 * 自定义刷新xlistview header
 */
public class MyListViewHeader extends RelativeLayout implements PullHeader {

  private View contentView;
  private ImageView loadingImage;
  private ViewGroup.LayoutParams contentLayoutParams;

  /**
   * Starts at -1, so the first setState with any other value updates the text and indicator.
   * Repeating the current value does nothing.
   */
  private int state = -1;


  public MyListViewHeader(Context context) {
    super(context);
  }

  public MyListViewHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyListViewHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    contentView = getChildAt(0);
    contentLayoutParams = contentView.getLayoutParams();
    loadingImage = (ImageView) findViewById(R.id.xlistview_header_load);
  }

  @Override
  public void setState(int state) {
    if (this.state != state) {
      switch (state) {
        case 1:
        case 2:
        case 10:
          LoadingUtil.setLoading(loadingImage, true);
          break;
        case 5:
          LoadingUtil.setLoading(loadingImage, true);
          break;
      }
      // This second switch runs last, so its indicator call sets the final result: on for states 1
      // and 2, and off for 5, 10 and any other value, each with its own hint string.
      switch (state) {
        case 1:
          ViewBinder.of((View) this).setText(R.id.xlistview_header_hint_tv,
              R.string.my_listview_header_hint_ready);
          LoadingUtil.setLoading(loadingImage, true);

          break;
        case 2:
            ViewBinder.of((View) this).setText(R.id.xlistview_header_hint_tv,
                    R.string.my_listview_header_hint_loading);
            LoadingUtil.setLoading(loadingImage, true);
            break;
        case 10:
        case 5:
          ViewBinder.of((View) this).setText(R.id.xlistview_header_hint_tv,
              R.string.my_listview_header_hint_done);
          LoadingUtil.setLoading(loadingImage, false);
          break;
        default:
          ViewBinder.of((View) this).setText(R.id.xlistview_header_hint_tv,
              R.string.my_listview_header_hint_normal);
          LoadingUtil.setLoading(loadingImage, false);
          break;
      }
      this.state = state;
    }
  }

  public void setVisibleHeight(float height) {
    // The height is cut to whole pixels, and reapplying the params makes the view lay out again.
    contentLayoutParams.height = (int) height;
    contentView.setLayoutParams(contentLayoutParams);
  }

}
