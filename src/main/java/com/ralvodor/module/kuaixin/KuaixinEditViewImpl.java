/*
 * Binds the edit layout to a KuaixinEditPresenter. Clicks, grid taps and long presses become
 * presenter calls, and the presenter pushes its state back through setTitle, setContent and
 * setImages. Input counts only after setPresenter, because every handler returns early while
 * presenter is null. The grid's adapter keeps its own copy of the images, so the grid changes only
 * when setImages is called.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.R;
import com.ralvodor.bean.Image;
import com.ralvodor.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The views of kuaixin_edit_activity: back and send in the title bar, the class, the text (a tap
 * opens the text editor) and the grid of pictures (the last cell adds more, a long press removes
 * one).
 */
public class KuaixinEditViewImpl implements KuaixinEditContract.KuaixinEditView, View.OnClickListener {

    private final View rootView;
    private final TextView titleView;
    private final TextView contentView;
    private final GridView imageGrid;
    private final ImageAdapter adapter = new ImageAdapter();
    private KuaixinEditContract.KuaixinEditPresenter presenter;

    public KuaixinEditViewImpl(View rootView) {
        this.rootView = rootView;
        titleView = (TextView) rootView.findViewById(R.id.title_bar_center_text);
        contentView = (TextView) rootView.findViewById(R.id.text_content);
        imageGrid = (GridView) rootView.findViewById(R.id.gridView);
        rootView.findViewById(R.id.navi_bar_leftbtn).setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
        contentView.setOnClickListener(this);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits at index images.size(). With three pictures, only position 3
                // opens the picker, and taps on pictures do nothing.
                if (presenter != null && position == adapter.images.size()) {
                    presenter.pickImages();
                }
            }
        });
        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the add cell returns false, so that event is not consumed.
                if (presenter != null && position < adapter.images.size()) {
                    presenter.removeImage(position);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setPresenter(KuaixinEditContract.KuaixinEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitle(String className) {
        titleView.setText(className);
    }

    @Override
    public void setContent(String content) {
        contentView.setText(content);
    }

    @Override
    public void setImages(List<Image> images) {
        // The caller's list is copied into the adapter, so later changes to it appear only after
        // another setImages.
        adapter.images.clear();
        if (images != null) {
            adapter.images.addAll(images);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.navi_bar_leftbtn) {
            presenter.onBackPressed();
        } else if (id == R.id.btn_commit) {
            presenter.send();
        } else if (id == R.id.text_content) {
            presenter.editContent();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        final List<Image> images = new ArrayList<>();

        @Override
        public int getCount() {
            // One more cell than there are images, for the add cell, so an empty draft still shows
            // a single "+" cell.
            return images.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item behind it, so it returns null.
            return position < images.size() ? images.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Each cell is 80 dp square, converted to pixels for the screen's density.
            int size = DensityUtil.dip2px(context, 80);
            // Cells are built new on each call; convertView is not used.
            if (position == images.size()) {
                TextView add = new TextView(context);
                add.setText("+");
                add.setTextSize(30);
                add.setGravity(Gravity.CENTER);
                add.setTextColor(0xFF999999);
                add.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return add;
            }
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            Image item = images.get(position);
            // Glide loads the image from its file path. An item with no path stays a blank cell of
            // the same size.
            if (item != null && item.path != null) {
                Glide.with(context).load(new File(item.path)).into(image);
            }
            return image;
        }
    }

    @Override
    public Context getContext() {
        // The context of the inflated layout. The presenter casts it to Activity to start the
        // editors and to finish.
        return rootView.getContext();
    }
}
