package com.ralvodor.parseBean;

import java.util.ArrayList;

/**
 * A row of the families to join: a baby's name and its parent (memberid); baby and parents are
 * set for a baby that already has a family.
 */
public class FamilyListBabyItemParseBean {
    public String memberid;
    public String name;
    public FamilyBaby2ParseBean baby;
    public ArrayList<FamilyMemberItemParseBean> parents;
}
