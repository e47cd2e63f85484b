/*
 * Names the class a quick message goes to by its kindergarten, check-in and class ids and names,
 * plus a group id that is set separately when the message starts from a class group.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 快信发往的班级（或班级群）。
 */
public class KuaixinPublishBean implements Serializable {
    public String kindergartenid;
    public String checkinid;
    public String classid;
    public String kindergartenname;
    public String classname;
    public String groupId;//从班级群打开时的群id

    /**
     * Fills the five class fields only; groupId stays null and has to be assigned afterwards when
     * it is needed.
     */
    public static KuaixinPublishBean build(String kindergartenid, String checkinid, String classid,
                                           String kindergartenname, String classname) {
        KuaixinPublishBean bean = new KuaixinPublishBean();
        bean.kindergartenid = kindergartenid;
        bean.checkinid = checkinid;
        bean.classid = classid;
        bean.kindergartenname = kindergartenname;
        bean.classname = classname;
        return bean;
    }

    @Override
    public String toString() {
        return "KuaixinPublishBean{classid='" + classid + "', classname='" + classname + "', groupId='" + groupId + "'}";
    }
}
