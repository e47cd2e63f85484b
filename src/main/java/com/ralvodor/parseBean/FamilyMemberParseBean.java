package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/** The answer of parent_family_info: the members of the baby's family. */
public class FamilyMemberParseBean extends BaseBean {
    public ArrayList<FamilyMemberItemParseBean> family;
}
