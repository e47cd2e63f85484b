package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/** The answer of parent_family_info_delete (errcode and errmsg only). */
public class FamilyBabyInfoDeleteParseBean extends BaseBean {
}
