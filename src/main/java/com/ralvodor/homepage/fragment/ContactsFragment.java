/*
 * Hosts the contacts screen: initView builds a ContactsView, links it to a ContactsPresenter both
 * ways, and shows its itemView. Later events then drive loading through that presenter.
 */
package com.ralvodor.homepage.fragment;

import android.os.Bundle;

import com.ralvodor.event.LoginSuccessEvent;
import com.ralvodor.homepage.contacts.ContactsPresenter;
import com.ralvodor.homepage.contacts.ContactsView;
import com.ralvodor.sharelibrary.event.ContactsChangeEvent;

/**
 * homepage 通讯录界面
 */

public class ContactsFragment extends BaseFragment {

    private ContactsView view;
    private ContactsPresenter presenter;

    public static ContactsFragment newInstance(int index, boolean isMustRefresh) {
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        view = new ContactsView(getContext());
        presenter = new ContactsPresenter(view);
        view.attachPresenter(presenter);
        setContentView(view.itemView);
    }

    /**
     * Events that arrive before initView are ignored because presenter is still null; type 0
     * loads, type 1 refreshes, and any other type does nothing.
     */
    public void onEvent(ContactsChangeEvent event) {
        if (presenter != null) {
            if (event.type == 0) {
                presenter.loadContacts();
            } else if (event.type == 1) {
                presenter.refreshContacts();
            }
        }
    }

    /**
     * After a login, the refresh is requested before the load.
     */
    public void onEvent(LoginSuccessEvent event) {
        if (presenter != null) {
            presenter.refreshContacts();
            presenter.loadContacts();
        }
    }
}
