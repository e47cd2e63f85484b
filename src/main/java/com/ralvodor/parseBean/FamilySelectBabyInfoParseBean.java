package com.ralvodor.parseBean;

import java.util.ArrayList;

/** A baby and the confirmed members of its family (their titles are taken). */
public class FamilySelectBabyInfoParseBean {
    public String name;
    public String photo;
    public ArrayList<FamilyMemberItemParseBean> parents;
}
