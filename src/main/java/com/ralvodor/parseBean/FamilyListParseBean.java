package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * The answer of parent_family_list: classmates' babies that have a family of several members
 * (family), and those with one parent only (other).
 */
public class FamilyListParseBean extends BaseBean {
    public ArrayList<FamilyListBabyItemParseBean> family;
    public ArrayList<FamilyListBabyItemParseBean> other;
}
