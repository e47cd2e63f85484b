package com.ralvodor.bean;

import java.io.Serializable;

/**
 * A baby being registered, filled step by step: the user's title (1..7), nickname, gender ("1"
 * boy, "2" girl), birthday in seconds and grade (classFlag 1..4); 0 means not chosen yet.
 */
public class BabyInformationBean implements Serializable {
    public int title;
    public String nick;
    public String gender;
    public long birth_day;
    public int classFlag;
}
