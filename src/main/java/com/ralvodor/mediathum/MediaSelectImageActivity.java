/*
 * Fills images from the intent, pages through them in a ViewPager, and edits that one list as the
 * user removes pages. The title follows the shown page as its position over the count. Done, back
 * and removing the last picture all go through onAction, which saves the list to MediaPickerUtil
 * and returns it to the caller.
 */
package com.ralvodor.mediathum;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the picked pictures ("selectImages") one page each, starting at "position"; the bottom
 * button takes the shown one out of the pick. Done (and back) returns what is left as result 999
 * with "selectImages", and keeps it in MediaPickerUtil.
 */
public class MediaSelectImageActivity extends SimpleTitleActivity {

    private final ArrayList<Image> images = new ArrayList<>();
    private ViewPager pager;
    private final PreviewAdapter adapter = new PreviewAdapter();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_media_preview);
    }

    @Override
    protected void findViewById() {
        // The title starts empty and is set by updateTitle once the pages exist.
        setupTitle("");
        setAction(getString(R.string.media_select_done));
        pager = (ViewPager) findViewById(R.id.viewPager);
        ArrayList<Image> given = MediaPickerUtil.readImages(getIntent(), "selectImages");
        if (given != null) {
            images.addAll(given);
        }
        pager.setAdapter(adapter);
        int position = getIntent().getIntExtra("position", 0);
        // A missing or out-of-range position leaves the pager on the first page.
        if (position >= 0 && position < images.size()) {
            pager.setCurrentItem(position, false);
        }
        updateTitle();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
    }

    private void updateTitle() {
        // Shows the 1-based page over the count, e.g. "2/5" on the second of five pictures; empty
        // when nothing is left.
        setTitleText(images.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + images.size());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            // Removes the shown picture from images itself, so the returned list no longer holds
            // it.
            int current = pager.getCurrentItem();
            if (current >= 0 && current < images.size()) {
                images.remove(current);
                adapter.notifyDataSetChanged();
                updateTitle();
            }
            // Removing the last picture ends the screen at once and returns an empty list.
            if (images.isEmpty()) {
                onAction();
            }
        } else {
            // Clicks on any other view go to the base class.
            super.onClick(v);
        }
    }

    @Override
    protected void onAction() {
        MediaPickerUtil.setSelectedImages(images);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectImages", images);
        setResult(MediaSelectActivity.RESULT_SELECTED, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back saves like Done, so removals made here are not discarded.
        onAction();
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so after a
            // removal no page keeps showing the deleted picture.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new full-size ImageView that is both added to the container and
            // returned as its own key, which isViewFromObject compares by identity.
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(MediaSelectImageActivity.this).load(new File(images.get(position).path)).into(view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
