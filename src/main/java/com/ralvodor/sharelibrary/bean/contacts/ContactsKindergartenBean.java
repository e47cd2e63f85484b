/*
 * Groups share-target classes by kindergarten: each instance names one kindergarten and lists its
 * ContactsClassBean entries.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享时可选的班级，按幼儿园分组。
 */
public class ContactsKindergartenBean implements Serializable {
    public String kindergartenname;
    public String kindergartenid;
    public ArrayList<ContactsClassBean> classes;

    /**
     * Keeps the passed list itself, not a copy, so later changes to it show in classes.
     */
    public ContactsKindergartenBean(String kindergartenname, String kindergartenid,
                                    ArrayList<ContactsClassBean> classes) {
        this.kindergartenname = kindergartenname;
        this.kindergartenid = kindergartenid;
        this.classes = classes;
    }
}
