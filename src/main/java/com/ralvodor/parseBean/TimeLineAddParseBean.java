/*
 * Holds a timeline reply answer: the new reply id and replier's check-in.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 回复班级动态的结果：新回复的id与回复人的签到id。
 */
public class TimeLineAddParseBean extends BaseBean {
    public String replyid;
    public String checkinid;
}
