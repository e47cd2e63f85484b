/*
 * Holds the contacts page's view: a list whose adapter reads the same contacts list that
 * showContacts refills, and an empty text shown while that list is empty. A ContactsPresenter is
 * attached after construction and pushes lists through showContacts. Taps come back through
 * onClick, which routes them by the ChatUser kept as the row's tag.
 */
package com.ralvodor.homepage.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.ChatClassContactAty;
import com.ralvodor.adapter.ContactListAdapter;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.ChatUserHelper;

import java.util.ArrayList;
import java.util.List;

/** The contacts page: the classes (a tap lists the members) and the contacts (a tap opens the chat). */
public class ContactsView implements View.OnClickListener {
    public final View itemView;
    private final Context context;
    private final List<ChatUser> contacts = new ArrayList<>();
    private final ContactListAdapter adapter;
    private final View emptyView;
    private ContactsPresenter presenter;

    public ContactsView(Context context) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(R.layout.contacts_view, null);
        emptyView = itemView.findViewById(R.id.tv_empty);
        // The adapter gets this view as its click listener, so each row tap lands in onClick with
        // its ChatUser as the view tag.
        adapter = new ContactListAdapter(context, contacts, this, null);
        ((ListView) itemView.findViewById(R.id.lv_contacts)).setAdapter(adapter);
    }

    /** Shows the contacts the presenter loads, and loads them. */
    public void attachPresenter(ContactsPresenter presenter) {
        this.presenter = presenter;
        presenter.loadContacts();
    }

    public void showContacts(List<ChatUser> list) {
        // The list is cleared and refilled in place because the adapter keeps this same list
        // object. It must run on the main thread, which the presenter's loadContacts ensures by
        // posting.
        contacts.clear();
        contacts.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        ChatUser user = (ChatUser) v.getTag();
        if (user.isClassItem()) {
            context.startActivity(new Intent(context, ChatClassContactAty.class)
                    .putExtra("classid", user.getClassid()).putExtra("classname", user.getClassname()));
        } else {
            ChatUserHelper.openChat(context, user);
        }
    }
}
