/*
 * Backs an expandable list in which each group is a plate and its children are that plate's latest
 * posts. Group rows and child rows share one two-line layout, built by row(). A group row's click
 * hands the plate id to the presenter, and a child row's click hands it the whole post. Ids are
 * positions and are declared unstable. The adapter keeps the list it was given, so changes to it
 * show after notifyDataSetChanged.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.CommunityHomeBean.LatestsBean;
import com.ralvodor.module.discovery.presenter.CommunityPresenter;

import java.util.List;

/**
 * The latest posts of each plate: a plate's row (its name and description) opens its topics, a
 * post's row (its title, author and reply count) opens the post.
 */
public class CommunityItemAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<LatestsBean> latests;
    private final CommunityPresenter presenter;

    public CommunityItemAdapter(Context context, List<LatestsBean> latests, CommunityPresenter presenter) {
        this.context = context;
        this.latests = latests;
        this.presenter = presenter;
    }

    /** The number of plates listed. */
    public int getLatestCount() {
        // Same value as getGroupCount, exposed for callers outside the list framework.
        return latests.size();
    }

    @Override
    public int getGroupCount() {
        return latests.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<LatestsBean.PostsBean> posts = latests.get(groupPosition).posts;
        // A plate whose posts list is null has zero children instead of throwing.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public LatestsBean getGroup(int groupPosition) {
        return latests.get(groupPosition);
    }

    @Override
    public LatestsBean.PostsBean getChild(int groupPosition, int childPosition) {
        // Expects posts to be non-null; this holds for any childPosition below getChildrenCount,
        // which reports zero for a null list.
        return latests.get(groupPosition).posts.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final LatestsBean plate = getGroup(groupPosition);
        // Both row kinds use the same item_two_line_row layout, so a recycled view of either kind
        // can be rebound here.
        View row = row(convertView, parent);
        ViewBinder.of(row).setText(R.id.text1, plate.name).setText(R.id.text2, plate.desc);
        // The listener is set again on every bind, so a reused row opens the plate it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openPlate(v.getContext(), plate.plate_id);
            }
        });
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final LatestsBean.PostsBean post = getChild(groupPosition, childPosition);
        View row = row(convertView, parent);
        ViewBinder.of(row).setText(R.id.text1, post.title)
                .setText(R.id.text2, post.nick + "  " + context.getString(R.string.reply_count_text, String.valueOf(post.replys)));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole post bean, whereas plates pass only their id.
                presenter.openPost(v.getContext(), post);
            }
        });
        return row;
    }

    private View row(View convertView, ViewGroup parent) {
        // Inflates a new row only when no view can be reused.
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_two_line_row, parent, false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported selectable; the click listener set in getChildView opens the post.
        return true;
    }
}
