package com.ralvodor.homepage.contacts;

import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.util.HandlerUtil;
import com.ralvodor.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contacts of the contacts page: the classes the user joined, then the contacts kept on the
 * device (relation 1) by name; refreshing asks the server for each contact's current name and
 * picture (parent_member_imid).
 */
public class ContactsPresenter {
    private final ContactsView view;

    public ContactsPresenter(ContactsView view) {
        this.view = view;
    }

    /** Shows the classes and the kept contacts (on the main thread, from any thread). */
    public void loadContacts() {
        final List<ChatUser> list = new ArrayList<>(ChatLoginHelper.getGroupContacts());
        ChatUserDao dao = ChatLoginHelper.getChatUserDao(view.itemView.getContext());
        if (dao != null) {
            List<ChatUser> contacts = dao.getContacts(1);
            Collections.sort(contacts);
            list.addAll(contacts);
        }
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                view.showContacts(list);
            }
        });
    }

    /** Updates each kept contact from the server, then shows them again. */
    public void refreshContacts() {
        final ChatUserDao dao = ChatLoginHelper.getChatUserDao(view.itemView.getContext());
        if (dao == null) {
            return;
        }
        for (final ChatUser user : dao.getContacts(1)) {
            RequestParams rp = new RequestParams();
            rp.setShowLoading(false);
            rp.put("imid", user.getHuanxinId());
            HttpManager.getInstance().request(R.string.parent_member_imid, rp, new HttpCallback2() {
                @Override
                public void onSuccess(int tag, String result) {
                    MemberImidParseBean bean = JsonUtil.fromJson(result, MemberImidParseBean.class);
                    if (bean != null && bean.errcode == 0) {
                        user.setNick(bean.name);
                        user.setHeadIcon(bean.photo);
                        dao.save(user);
                        loadContacts();
                    }
                }
            });
        }
    }
}
