/*
 * One class a share can target, with the user's check-in id in it.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;

/**
 * 分享时可选的一个班级。
 */
public class ContactsClassBean implements Serializable {
    public String classname;
    public String classid;
    public String checkinid;//我在该班级的签到id

    /**
     * Stores the arguments as given, with no null or empty checks.
     */
    public ContactsClassBean(String classname, String classid, String checkinid) {
        this.classname = classname;
        this.classid = classid;
        this.checkinid = checkinid;
    }
}
