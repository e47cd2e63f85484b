package com.ralvodor.activity.base;

import android.view.View;
import android.widget.Button;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.list.HabitItemList;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

/**
 * A screen whose layout (getLayoutId) is a CusRelativeLayout: its title bar and its list, filled
 * by the adapter of createAdapter. Pulling the list down loads it again (loadData), pulling it up
 * loads more (loadMore); a button btn_commit in the layout gets createButtonClickListener.
 */
public abstract class FrameListActivity extends FrameBaseActivity {

    protected CusRelativeLayout rootLayout;
    protected RefreshListView listView;
    protected HabitItemList adapter;

    protected abstract int getLayoutId();

    protected abstract HabitItemList createAdapter();

    protected abstract View.OnClickListener createButtonClickListener(Button button);

    protected abstract void loadData();

    protected abstract void loadMore();

    @Override
    protected void loadLayout() {
        rootLayout = (CusRelativeLayout) getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootLayout);
        listView = rootLayout.listView;
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        View button = rootLayout.findViewById(R.id.btn_commit);
        if (button instanceof Button) {
            button.setOnClickListener(createButtonClickListener((Button) button));
        }
    }

    /** The list and its button have listeners of their own. */
    @Override
    public void onClick(View v) {
    }
}
