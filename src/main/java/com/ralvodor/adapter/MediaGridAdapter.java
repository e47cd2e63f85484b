/*
 * An ArrayAdapter of Image entries whose cells are built in code rather than from a layout, so no
 * layout resource is given to the super constructor. getView sets each cell's id and tag from its
 * entry. The click listener attached when a cell is created can then tell cells apart by id and
 * read what it needs from the tag.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.bean.Image;

/**
 * Chosen pictures and videos of a post, as square cells of a grid. A null entry is the "add" cell
 * (id rel_item); a picture cell (rel_item1) carries its position as tag, a video cell (rel_item2)
 * its file path. Cell clicks go to the given listener.
 */
public class MediaGridAdapter extends ArrayAdapter<Image> {

    private final View.OnClickListener clickListener;

    /**
     * @param gridView the grid that shows the cells; each cell is as tall as the grid's columns
     *                 are wide
     */
    public MediaGridAdapter(Context context, View.OnClickListener clickListener, GridView gridView) {
        super(context, 0);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell;
        if (convertView == null) {
            cell = new Cell(getContext());
            convertView = cell.root;
            // The holder is stored under a key so the plain tag stays free for the position or
            // path that click handlers read.
            convertView.setTag(R.id.gv_media, cell);
            // Set once per created cell; the id and tag it depends on are rewritten on each bind.
            convertView.setOnClickListener(clickListener);
        } else {
            cell = (Cell) convertView.getTag(R.id.gv_media);
        }
        Image image = getItem(position);
        if (image == null) {
            // Id, tag and visibility are all reset because a recycled cell may have shown a
            // picture or video before.
            cell.root.setId(R.id.rel_item);
            cell.root.setTag(null);
            cell.image.setImageDrawable(null);
            cell.image.setVisibility(View.GONE);
            cell.play.setVisibility(View.GONE);
            cell.add.setVisibility(View.VISIBLE);
        } else {
            cell.add.setVisibility(View.GONE);
            cell.image.setVisibility(View.VISIBLE);
            // The thumbnail is used when present, else the file itself is loaded.
            String picture = image.thumbnail != null ? image.thumbnail : image.path;
            ImageLoader.displayImage(getContext(), picture, cell.image);
            if (image.isVideo) {
                cell.root.setId(R.id.rel_item2);
                cell.root.setTag(image.path);
                cell.play.setVisibility(View.VISIBLE);
            } else {
                cell.root.setId(R.id.rel_item1);
                // A picture cell's tag is its adapter position, so a click refers to the entry at
                // that index.
                cell.root.setTag(position);
                cell.play.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class Cell {
        final FrameLayout root;
        final ImageView image;
        final TextView play;
        final TextView add;

        Cell(Context context) {
            // SquareFrame makes the height follow the width the grid column gives it.
            root = new SquareFrame(context);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setBackgroundColor(0xFFEFEEEC);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            play = newMark(context, "\u25B6", 0xFFFFFFFF);
            root.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            add = newMark(context, "+", 0xFF999999);
            root.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private static TextView newMark(Context context, String text, int color) {
            TextView mark = new TextView(context);
            mark.setGravity(Gravity.CENTER);
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            mark.setTextColor(color);
            mark.setText(text);
            return mark;
        }
    }

    /**
     * A cell as tall as it is wide.
     */
    private static class SquareFrame extends FrameLayout {
        SquareFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec measures the frame the same both ways,
            // e.g. a 120 px wide column gives a 120 px tall cell.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
