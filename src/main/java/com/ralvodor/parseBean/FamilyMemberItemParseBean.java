package com.ralvodor.parseBean;

/**
 * One member of a baby's family: title is the code 1..7 (father ... other), flag 0 while the
 * member has not yet confirmed the invitation.
 */
public class FamilyMemberItemParseBean {
    public String memberid;
    public String name;
    public String photo;
    public int title;
    public int flag;
}
