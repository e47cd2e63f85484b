/*
 * Builds each message row in code and binds a ClassAndCommunityMessageBean to it on every getView.
 * mode picks which field names the place: the class name for MODE_CLASS, otherwise the plate name,
 * or the channel name when that is empty. The click listener is the context only when it
 * implements View.OnClickListener, else null and clicks do nothing. The listener gets the message
 * from the clicked view's tag and can tell the avatar, name and row apart by their ids.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class or community messages: the sender's avatar (imgIcon) and name (textTitle), the message,
 * the quoted text, where it was posted (class or forum) and when. The avatar, the name and the
 * whole row (bg_layout) carry the message as their tag and report clicks to the screen, when the
 * screen listens for clicks. Messages not opened yet are shown on a light background.
 */
public class NewsListAdapter extends BaseAdapter {

    public static final int MODE_CLASS = 0;
    public static final int MODE_COMMUNITY = 1;

    private final Context context;
    private final List<ClassAndCommunityMessageBean> messages;
    private final int mode;
    private final View.OnClickListener clickListener;
    /**
     * One formatter per adapter, month-day and hour-minute in the device's locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public NewsListAdapter(Context context, List<ClassAndCommunityMessageBean> messages, int mode) {
        this.context = context;
        this.messages = messages;
        this.mode = mode;
        // A context that is not a listener causes no cast failure; rows just get a null listener.
        this.clickListener = context instanceof View.OnClickListener ? (View.OnClickListener) context : null;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public ClassAndCommunityMessageBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the message's id, not its position, so they stay with the message when the
        // list changes.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            row = new Row(context);
            convertView = row.root;
            // The holder goes under the bg_layout key, leaving the plain tag of root free for the
            // message.
            convertView.setTag(R.id.bg_layout, row);
            row.root.setOnClickListener(clickListener);
            row.icon.setOnClickListener(clickListener);
            row.name.setOnClickListener(clickListener);
        } else {
            row = (Row) convertView.getTag(R.id.bg_layout);
        }
        ClassAndCommunityMessageBean message = getItem(position);
        // Tags are reset on each bind because a recycled row still holds the previous message.
        row.root.setTag(message);
        row.icon.setTag(message);
        row.name.setTag(message);

        ImageLoader.displayImage(context, message.photo, row.icon);
        row.name.setText(message.nick);
        row.content.setText(message.content);
        row.quote.setText(message.quotecontent);
        // An empty quote is hidden rather than left as a blank grey box.
        row.quote.setVisibility(TextUtils.isEmpty(message.quotecontent) ? View.GONE : View.VISIBLE);
        String place = mode == MODE_CLASS ? message.classname
                : (TextUtils.isEmpty(message.platename) ? message.channelname : message.platename);
        // createdatetime is in seconds, so it is multiplied by 1000 for Date; zero or negative
        // leaves the time empty.
        String time = message.createdatetime > 0 ? dateFormat.format(new Date(message.createdatetime * 1000L)) : "";
        // Place and time are separated by two spaces; without a place only the time shows.
        row.info.setText(TextUtils.isEmpty(place) ? time : place + "  " + time);
        // The row is white when status is "2" or isRead is 0; every other case gets the tinted
        // background.
        boolean opened = "2".equals(message.status) || message.isRead == 0;
        row.root.setBackgroundColor(opened ? 0xFFFFFFFF : 0xFFFFF8EC);
        return convertView;
    }

    private static class Row {
        final LinearLayout root;
        final ImageView icon;
        final TextView name;
        final TextView content;
        final TextView quote;
        final TextView info;

        Row(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (12 * density);
            root = new LinearLayout(context);
            // These ids let the shared click listener tell the row, avatar and name apart.
            root.setId(R.id.bg_layout);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setPadding(padding, padding, padding, padding);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            icon = new RoundedCornerImageView(context);
            icon.setId(R.id.imgIcon);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int iconSize = (int) (40 * density);
            root.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            // Width 0 with weight 1 gives the text column all the width left after the avatar.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            name = newText(context, 15, 0xFF333333);
            name.setId(R.id.textTitle);
            texts.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            content = newText(context, 14, 0xFF333333);
            texts.addView(content);
            quote = newText(context, 13, 0xFF999999);
            quote.setBackgroundColor(0xFFF2F2F2);
            quote.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
            // Long quotes are cut to two lines ending in an ellipsis.
            quote.setMaxLines(2);
            quote.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(quote);
            info = newText(context, 12, 0xFF999999);
            info.setGravity(Gravity.LEFT);
            texts.addView(info);
        }

        private static TextView newText(Context context, int sizeSp, int color) {
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            text.setTextColor(color);
            return text;
        }
    }
}
