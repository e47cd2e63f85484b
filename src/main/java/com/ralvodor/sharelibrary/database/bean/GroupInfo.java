/*
 * Row of GroupDao's table: a group id with its kindergarten, class and check-in ids.
 */
package com.ralvodor.sharelibrary.database.bean;

import java.io.Serializable;

/**
 * 班级群：群id对应的幼儿园、班级与签到。
 */
public class GroupInfo implements Serializable {
    public String groupid;
    public long kindergartenid;
    public String kindergartenname;
    public long classid;
    public String classname;
    public long checkinid;
}
