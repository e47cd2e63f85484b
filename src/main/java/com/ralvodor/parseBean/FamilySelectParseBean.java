/*
 * Holds the parent_family_babyinfo answer: the envelope plus one baby record.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/** The answer of parent_family_babyinfo. */
public class FamilySelectParseBean extends BaseBean {
    public FamilySelectBabyInfoParseBean baby;
}
