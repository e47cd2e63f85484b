/*
 * Shows one contacts list in three bands, all in the users list: the rows from sectionStart to
 * sectionEnd, then rows whose isClassItem is true, then plain contacts. The caller must group
 * contacts by initial, or a letter title can repeat. header compares each row with the one before
 * it to decide whether a title shows, and bindIndexBar searches the same list for a contact. Both
 * use initial on the KefuHelper display name, so titles and bar jumps agree.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.KefuHelper;
import com.ralvodor.view.QuickAlphabeticBar;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.List;

/**
 * Chat contacts (rows R.id.relContact, tagged with their ChatUser, clicks to the listener): first
 * a section of recent chats (setSectionRange), then class rows, then contacts under the initial
 * of their name, which the A–Z bar jumps to.
 */
public class ContactListAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<ChatUser> users;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * With sectionStart 0 and sectionEnd -1 the recent range is empty until setSectionRange is
     * called, so every row counts as a class row or a contact.
     */
    private int sectionStart;
    private int sectionEnd = -1;

    public ContactListAdapter(Context context, List<ChatUser> users, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener) {
        this.context = context;
        this.users = users;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /** The rows from start to end (inclusive) are the recent chats. */
    public void setSectionRange(int start, int end) {
        sectionStart = start;
        sectionEnd = end;
    }

    /** Touching a letter of the bar shows the first contact of that initial (letterView shows the letter). */
    public void bindIndexBar(final ListView list, final TextView letterView, QuickAlphabeticBar bar) {
        bar.setOnLetterListener(new QuickAlphabeticBar.OnLetterListener() {
            @Override
            public void onLetter(String letter) {
                if (letterView != null) {
                    letterView.setText(letter);
                }
                // The scan starts after the recent rows and skips class rows, so only contacts
                // match; a letter with no contact leaves the list where it is.
                for (int i = sectionEnd + 1; i < users.size(); i++) {
                    if (!users.get(i).isClassItem() && letter.equals(initial(name(users.get(i))))) {
                        // ListView positions count header views too, so the adapter index is
                        // shifted by their number.
                        list.setSelection(i + list.getHeaderViewsCount());
                        return;
                    }
                }
            }
        });
    }

    /** The upper-case first letter of the name (of its pinyin for a Chinese character), else "#". */
    static String initial(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        char c = name.charAt(0);
        // When the character has no pinyin the array is null or empty and the character itself is
        // used; e.g. "anna" gives 'a', upper-cased to "A", while "7up" keeps '7' and gives "#".
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) {
            c = pinyin[0].charAt(0);
        }
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    protected String name(ChatUser user) {
        return KefuHelper.getInstance().getShowName(context, user);
    }

    /** The section title above the row, or null. */
    protected String header(int position) {
        ChatUser user = users.get(position);
        // Within the recent range only its first row is titled, so a range 0..2 titles row 0 and
        // leaves rows 1 and 2 bare.
        if (position >= sectionStart && position <= sectionEnd) {
            return position == sectionStart ? context.getString(R.string.chat_recent) : null;
        }
        if (user.isClassItem()) {
            // A class row is titled only when it starts a run of class rows.
            return position == 0 || !users.get(position - 1).isClassItem() ? context.getString(R.string.chat_classes) : null;
        }
        String letter = initial(name(user));
        // A contact is titled after the recent range, after a class row, or when its initial
        // changes; e.g. with range 0..2 and class rows 3 and 4, "Anna" at 5 gets "A" and "Amy" at
        // 6 gets null.
        boolean first = position == 0 || position - 1 <= sectionEnd || users.get(position - 1).isClassItem()
                || !letter.equals(initial(name(users.get(position - 1))));
        return first ? letter : null;
    }

    protected CharSequence title(ChatUser user) {
        return name(user);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public ChatUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_contact, parent, false);
        }
        ChatUser user = users.get(position);
        String header = header(position);
        TextView headerView = view.findViewById(R.id.tv_letter);
        // Recycled rows keep their old state, so visibility, text, avatar, tag and listeners are
        // all set again on every call.
        headerView.setVisibility(header == null ? View.GONE : View.VISIBLE);
        headerView.setText(header);
        ((TextView) view.findViewById(R.id.tv_name)).setText(title(user));
        ImageView avatar = view.findViewById(R.id.iv_avatar);
        if (!TextUtils.isEmpty(user.getHeadIcon())) {
            ImageLoader.displayImage(context, user.getHeadIcon(), avatar);
        } else {
            avatar.setImageResource(R.drawable.baby_icon);
        }
        View row = view.findViewById(R.id.relContact);
        // Listeners read the ChatUser from this tag rather than from a position.
        row.setTag(user);
        row.setOnClickListener(clickListener);
        row.setOnLongClickListener(longClickListener);
        return view;
    }
}
