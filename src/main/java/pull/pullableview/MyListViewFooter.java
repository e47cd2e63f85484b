/*
 * Builds the footer's hint text and small spinner, reusing any the inflated layout already holds
 * under the same ids, and switches their text and visibility as PullableLayout passes its load
 * states to setState. A footer built in code makes its views in the one-argument constructor, and
 * an inflated one makes them in onFinishInflate. Until then setState does nothing. The last
 * applied state is kept so that a repeated state is skipped.
 */
package pull.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

import pull.PullHeader;
import pull.PullableLayout;

/**
 * Footer row of a {@link RefreshLayout}: a hint text and a spinner that follow the load state. The
 * layout may supply the text (xlistview_footer_hint_tv) and the spinner (xlistview_footer_load);
 * what it leaves out is created here.
 */
public class MyListViewFooter extends RelativeLayout implements PullHeader {

    /**
     * Null until initViews runs; setState treats a null here as the sign that the child views do
     * not exist yet.
     */
    private TextView hintView;
    private ProgressBar loadingView;
    /**
     * Starts at -1, so the first setState is always applied.
     */
    private int state = -1;

    public MyListViewFooter(Context context) {
        super(context);
        // A view built in code is never inflated, so onFinishInflate does not run and the children
        // have to be made here.
        initViews();
    }

    public MyListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        // 12 dp converted to pixels for the screen's density, for example 24 px at density 2. It
        // serves as the hint's top and bottom padding and as the gap between spinner and hint.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        hintView = (TextView) findViewById(R.id.xlistview_footer_hint_tv);
        if (hintView == null) {
            hintView = new TextView(context);
            hintView.setId(R.id.xlistview_footer_hint_tv);
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextColor(0xff999999);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            hintView.setPadding(0, padding, 0, padding);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(hintView, lp);
        }
        loadingView = (ProgressBar) findViewById(R.id.xlistview_footer_load);
        if (loadingView == null) {
            loadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            loadingView.setId(R.id.xlistview_footer_load);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_VERTICAL);
            // The spinner is placed relative to the hint's id, so the hint must exist first,
            // either from the layout or created above.
            lp.addRule(LEFT_OF, R.id.xlistview_footer_hint_tv);
            lp.rightMargin = padding;
            addView(loadingView, lp);
        }
        // Clearing the remembered state makes the INIT call below apply its texts even if INIT was
        // recorded before.
        state = -1;
        setState(PullableLayout.INIT);
    }

    @Override
    public void setState(int state) {
        if (this.state == state || hintView == null) {
            return;
        }
        switch (state) {
            case PullableLayout.RELEASE_TO_LOAD:
                hintView.setText(R.string.my_listview_footer_hint_ready);
                loadingView.setVisibility(GONE);
                break;
            case PullableLayout.LOADING:
                hintView.setText(R.string.my_listview_footer_hint_loading);
                loadingView.setVisibility(VISIBLE);
                break;
            case PullableLayout.DONE:
            case PullableLayout.FAIL:
                hintView.setText(R.string.my_listview_footer_hint_done);
                loadingView.setVisibility(GONE);
                break;
            default:
                hintView.setText(R.string.my_listview_footer_hint_normal);
                loadingView.setVisibility(GONE);
                break;
        }
        // The state is recorded only after the views are updated, so a call the guard skipped
        // leaves the remembered state unchanged.
        this.state = state;
    }
}
