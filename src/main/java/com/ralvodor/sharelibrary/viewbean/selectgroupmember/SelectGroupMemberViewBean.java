/*
 * Serializable member record for the selection page; checked holds the selection state and, having
 * no @Expose, is skipped by a Gson that writes only exposed fields.
 */
package com.ralvodor.sharelibrary.viewbean.selectgroupmember;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 选人页面上的一个群成员。只有 @Expose 的字段会交给网页。
 */
public class SelectGroupMemberViewBean implements Serializable {
    @Expose
    public String memberid;
    @Expose
    public String nick;
    @Expose
    public String photo;

    //本地属性：是否选中
    public boolean checked;
}
