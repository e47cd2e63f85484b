/*
 * Holds the profile-update answer: the saved name, picture and numeric region codes.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 修改个人资料的结果：修改后的资料。
 */
public class MemberUpdateParseBean extends BaseBean {
    public String name;
    public String photo;
    public int province;//省份编号
    public int city;//城市编号
}
