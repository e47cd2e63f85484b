package com.ralvodor.parseBean;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.parseBean.base.BasisBean;

/**
 * The member behind a chat account (answer of parent_member_imid): member id, name, picture,
 * mobile and role ("3" a teacher).
 */
public class MemberImidParseBean extends BasisBean {
    public String memberid;
    public String imid;
    public String name;
    public String photo;
    public String mobile;
    public String roleid;

    public boolean isTeacher() {
        return "3".equals(roleid);
    }

    /** The member as a chat contact. */
    public ChatUser getUserBean() {
        ChatUser user = new ChatUser();
        user.setUserId(memberid);
        user.setHuanxinId(imid);
        user.setNick(name);
        user.setHeadIcon(photo);
        user.setPhoneNum(mobile);
        return user;
    }

    /** The same member in the form the member screens read. */
    public MemberInfoParseBean toMemberInfo() {
        MemberInfoParseBean info = new MemberInfoParseBean();
        info.data = new MemberInfoParseBean.Data();
        info.data.memberid = memberid;
        info.data.imid = imid;
        info.data.name = name;
        info.data.photo = photo;
        info.data.mobile = mobile;
        return info;
    }
}
