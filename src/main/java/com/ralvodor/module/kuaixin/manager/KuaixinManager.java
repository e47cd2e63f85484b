/*
 * One shared instance whose accessors are synchronized. getContacts returns the stored list
 * itself, so every screen sees and changes the same recipients.
 */
package com.ralvodor.module.kuaixin.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 快信编辑时各个页面共用的状态：选中的收信人与正在编辑的文字。
 */
public class KuaixinManager {
    private static final KuaixinManager INSTANCE = new KuaixinManager();

    private final List<String> contacts = new ArrayList<>();//收信人的用户id
    /**
     * Null when no text is held; clearContent returns it to that state.
     */
    private String content;

    private KuaixinManager() {
    }

    public static KuaixinManager getInstance() {
        return INSTANCE;
    }

    /**
     * The selected recipients; callers add and remove member ids in place.
     */
    public synchronized List<String> getContacts() {
        return contacts;
    }

    public synchronized void clearContacts() {
        contacts.clear();
    }

    public synchronized String getContent() {
        return content;
    }

    public synchronized void setContent(String content) {
        this.content = content;
    }

    public synchronized void clearContent() {
        content = null;
    }
}
