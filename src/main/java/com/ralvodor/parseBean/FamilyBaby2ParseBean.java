package com.ralvodor.parseBean;

/** A classmate's baby that has a family: its id and name, and the member who stands for it. */
public class FamilyBaby2ParseBean {
    public int babyid;
    public String name;
    public String memberid;
}
