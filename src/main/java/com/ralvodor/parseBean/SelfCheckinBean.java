/*
 * Serializable record of one checked-in class: check-in id, kindergarten and class ids and names.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

/**
 * 个人信息中签到的一个班级。
 */
public class SelfCheckinBean implements Serializable {
    public String checkinid;
    public String kindergartenid;
    public String kindergartenname;
    public String classid;
    public String classname;
}
