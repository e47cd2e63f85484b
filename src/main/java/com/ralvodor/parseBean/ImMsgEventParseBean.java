package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BasisBean;

/** The answer to a public-account button (im_msg_event): the reply text and its message id. */
public class ImMsgEventParseBean extends BasisBean {
    public String msg;
    public String msgid;
}
