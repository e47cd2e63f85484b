package com.ralvodor.bean;

/** A public account as the account list shows it. */
public class DataListBean {
    public String cid;
    public String name;
    public String photo;
    public int createdatetime;
}
