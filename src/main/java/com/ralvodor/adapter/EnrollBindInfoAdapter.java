/*
 * Turns the list in an EnrollBindInfoParseBean into rows built in code, each a vertical stack of
 * three texts. setData copies the entries into the adapter's own list, getView binds one entry to
 * a recycled row holder, and onClick opens the url that getView last stored on that holder.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.parseBean.EnrollBindInfoParseBean;
import com.ralvodor.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Enrolment progress of babies not yet in a class: one row per baby with the kindergarten and
 * class applied to and the progress text. A tap opens the enrolment's detail page.
 */
public class EnrollBindInfoAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    /**
     * The adapter's own list: a null bean or null data leaves it empty, and later changes to the
     * bean's list do not reach the rows.
     */
    private final List<EnrollBindInfoParseBean.EnrollInfo> items = new ArrayList<>();

    public EnrollBindInfoAdapter(Context context, EnrollBindInfoParseBean data) {
        this.context = context;
        setData(data);
    }

    /**
     * Replaces the rows; notifyDataSetChanged shows them.
     */
    public void setData(EnrollBindInfoParseBean data) {
        // Clearing first means a null bean empties the rows rather than keeping the old ones.
        items.clear();
        if (data != null && data.data != null) {
            items.addAll(data.data);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EnrollBindInfoParseBean.EnrollInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        if (convertView == null) {
            row = new RowViews(context);
            convertView = row.root;
            convertView.setTag(row);
            // The listener is set once per created row; the url it needs travels on the holder,
            // which is refreshed on each bind.
            convertView.setOnClickListener(this);
        } else {
            row = (RowViews) convertView.getTag();
        }
        EnrollBindInfoParseBean.EnrollInfo info = getItem(position);
        row.title.setText(info.babyName);
        // Joins both names with a space when both are set, else uses whichever is set; e.g.
        // "Sunny" and "Class 2" give "Sunny Class 2", and an empty class name gives "Sunny" alone.
        String place = TextUtils.isEmpty(info.className) ? info.kindergartenName
                : (TextUtils.isEmpty(info.kindergartenName) ? info.className : info.kindergartenName + " " + info.className);
        row.place.setText(place);
        row.status.setText(info.statusText);
        row.url = info.url;
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The row root carries the holder as its tag; a row without a url does nothing when
        // tapped.
        RowViews row = (RowViews) v.getTag();
        if (row != null && !TextUtils.isEmpty(row.url)) {
            UrlRouter.open(v.getContext(), row.url);
        }
    }

    private static class RowViews {
        final LinearLayout root;
        final TextView title;
        final TextView place;
        final TextView status;
        String url;

        RowViews(Context context) {
            // 12 dp in pixels; at density 2.0 this is 24 px on each side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Colours are ARGB ints with full alpha.
            title = newText(context, 15, 0xFF333333);
            place = newText(context, 13, 0xFF999999);
            status = newText(context, 13, 0xFFFF8A00);
            root.addView(title);
            root.addView(place);
            root.addView(status);
        }

        private static TextView newText(Context context, int sizeSp, int color) {
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            text.setTextColor(color);
            return text;
        }
    }
}
