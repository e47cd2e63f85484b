/*
 * Builds a grid from the device's pictures or videos, numbers the picked cells by pick order, and
 * on Done writes the pick to MediaPickerUtil before handing it on. The starting pick comes from
 * the intent's "selectImgList" when present, else from the pick MediaPickerUtil already holds;
 * items of the other kind and any beyond max are dropped. Each tap goes through toggle, which
 * edits picked, redraws the grid and refreshes the Done label. The adapter draws straight from
 * media and picked.
 */
package com.ralvodor.mediathum;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.R;
import com.ralvodor.activity.PublishInClassActivity;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ImageSelectedEvent;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures (select_mode 0, at most select_image_max) or a video (select_mode 1, at most
 * select_video_max) from the device. Done hands the pick on: to the kuaixin editor when opened with
 * a KuaixinPublishBean, to the publish screen when opened from the publish menu
 * (INTENT_SELECT_PUBLISH, its extras passed along), else back to the caller as result 999 with
 * "selectImages". The pick is also kept in MediaPickerUtil.
 */
public class MediaSelectActivity extends SimpleTitleActivity {

    /**
     * Result code the caller receives, with "selectImages", when Done returns the pick instead of
     * opening another screen.
     */
    public static final int RESULT_SELECTED = 999;

    private boolean videoMode;
    private int max;
    private GridView grid;
    private TextView emptyView;
    /**
     * Every cell of the grid in display order; grid positions index straight into it.
     */
    private final List<Image> media = new ArrayList<>();
    /**
     * The current pick in the order it was made; a cell's number is its index here plus one.
     */
    private final ArrayList<Image> picked = new ArrayList<>();
    private final MediaAdapter adapter = new MediaAdapter();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_media_select);
    }

    @Override
    protected void findViewById() {
        // Video mode is set by select_mode 1 or by the mere presence of INTENT_SELECT_VIDEO_ONLY,
        // whatever its value.
        videoMode = getIntent().getIntExtra("select_mode", 0) == 1
                || getIntent().getStringExtra("INTENT_SELECT_VIDEO_ONLY") != null;
        max = videoMode ? getIntent().getIntExtra("select_video_max", 1)
                : getIntent().getIntExtra("select_image_max", 9);
        // With max 0 every tap would be refused as over the limit, so it becomes 1, which also
        // puts toggle into replace mode.
        if (max <= 0) {
            max = 1;
        }
        setupTitle(videoMode ? R.string.media_pick_video : R.string.media_pick_images);
        grid = (GridView) findViewById(R.id.gv_media);
        emptyView = (TextView) findViewById(R.id.text_empty);
        grid.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(media.get(position));
            }
        });
    }

    @Override
    protected void processBiz() {
        ArrayList<Image> given = MediaPickerUtil.readImages(getIntent(), "selectImgList");
        List<Image> start = given != null ? given : MediaPickerUtil.getSelectedImages();
        for (Image image : start) {
            // A starting pick of 12 pictures with max 9 keeps only the first 9; videos in picture
            // mode and pictures in video mode are skipped.
            if (image != null && image.isVideo == videoMode && picked.size() < max) {
                picked.add(image);
            }
        }
        MediaManager manager = MediaManager.getInstance();
        media.clear();
        media.addAll(videoMode ? manager.getVideos(this) : manager.getImages(this));
        // Picked files that the media store does not list are still shown, first.
        for (int i = picked.size() - 1; i >= 0; i--) {
            if (!media.contains(picked.get(i))) {
                media.add(0, picked.get(i));
            }
        }
        emptyView.setVisibility(media.isEmpty() ? View.VISIBLE : View.GONE);
        updateDone();
    }

    private void toggle(Image image) {
        // Three cases: a picked item is unpicked; with max 1 a new tap replaces the single pick;
        // otherwise a full pick refuses the tap with a toast and changes nothing.
        if (picked.contains(image)) {
            picked.remove(image);
        } else if (max == 1) {
            picked.clear();
            picked.add(image);
        } else if (picked.size() >= max) {
            ToastUtil.show(this, getString(R.string.media_pick_max, max));
            return;
        } else {
            picked.add(image);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // The Done label is rebuilt from the pick size and max after every change, and once when
        // the grid is first filled.
        setAction(getString(R.string.media_select_done_count, picked.size(), max));
    }

    /** Done: the pick goes where the caller asked. */
    @Override
    protected void onAction() {
        // Saved before branching, so MediaPickerUtil holds this pick, even an empty one, whichever
        // branch follows.
        MediaPickerUtil.setSelectedImages(picked);
        Intent from = getIntent();
        if (from.getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN) != null) {
            // An empty pick returns before finish, so the screen stays open.
            if (picked.isEmpty()) {
                return;
            }
            Intent intent = new Intent(this, KuaixinEditActivity.class);
            intent.putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN,
                    from.getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN));
            intent.putParcelableArrayListExtra("selectImages", picked);
            startActivity(intent);
        } else if (from.getStringExtra("INTENT_SELECT_PUBLISH") != null) {
            // As above, an empty pick keeps the screen open.
            if (picked.isEmpty()) {
                return;
            }
            // Copying the incoming intent carries all its extras to the publish screen, with the
            // pick added under "selectImages".
            Intent intent = new Intent(from);
            intent.setClass(this, PublishInClassActivity.class);
            intent.putParcelableArrayListExtra("selectImages", picked);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("selectImages", picked);
            setResult(RESULT_SELECTED, data);
            // Besides the result, the pick is posted as an event: the first item's path (null when
            // none) in video mode, else a copy of the picture list.
            if (videoMode) {
                EventBus.post(new VideoSelectEvent(picked.isEmpty() ? null : picked.get(0).path));
            } else {
                EventBus.post(new ImageSelectedEvent(new ArrayList<>(picked)));
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns no pick and leaves MediaPickerUtil as it was before this screen opened.
        setResult(RESULT_CANCELED);
        finish();
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Object getItem(int position) {
            return media.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_media_select, parent, false);
            Image image = media.get(position);
            ImageView imageView = (ImageView) cell.findViewById(R.id.image);
            Glide.with(MediaSelectActivity.this).load(new File(image.path)).into(imageView);
            cell.findViewById(R.id.img_play).setVisibility(image.isVideo ? View.VISIBLE : View.GONE);
            TextView mark = (TextView) cell.findViewById(R.id.tv_tag);
            // The number is the item's place in the pick, so unpicking one renumbers the later
            // ones on the next redraw; cells not picked show no number and are not marked
            // selected.
            int index = picked.indexOf(image);
            mark.setText(index >= 0 ? String.valueOf(index + 1) : "");
            mark.setSelected(index >= 0);
            return cell;
        }
    }
}
