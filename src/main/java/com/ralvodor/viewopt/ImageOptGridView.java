package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid of a row's pictures inside a list: it does not scroll but is as tall as all its cells, and
 * takes its column count from a {@link ReplyMediaAdapter}.
 */
public class ImageOptGridView extends GridView {

    public ImageOptGridView(Context context) {
        super(context);
        init();
    }

    public ImageOptGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageOptGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int spacing = (int) (4 * getResources().getDisplayMetrics().density);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setNumColumns(3);
        setSelector(android.R.color.transparent);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof ReplyMediaAdapter) {
            setNumColumns(((ReplyMediaAdapter) adapter).getColumns());
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
