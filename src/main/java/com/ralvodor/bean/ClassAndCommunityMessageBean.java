/*
 * One stored push message for a class or community, tied to a user by openId. It groups the class
 * feed fields, the sender, the content and the community fields, and it is Serializable so a row
 * can be handed to another screen.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 推送来的班级消息与社区消息，保存在本地数据库（一行一条，id 为主键）。
 */
public class ClassAndCommunityMessageBean implements Serializable {
    public int id;//本地主键
    public String openId;//所属用户
    /**
     * The sense is inverted: 1 means unread, so isRead == 1 selects the unread rows.
     */
    public int isRead;//1：未读 0：已读
    public String status;//"2"：已点开

    public String type;//消息类型
    public int dataType;//内容类型
    public String url;
    /**
     * In seconds, so multiply by 1000 before using it as a Java millisecond time.
     */
    public long createdatetime;//秒

    //班级动态
    public String timelineid;
    public String classid;
    public String classname;
    public String roleid;
    public String style;

    //发消息的人
    public String memberid;
    public String mobile;
    public String nick;
    public String photo;

    //内容
    public String content;
    public String floor;
    public String replyid;
    public String quoteid;
    public String replyquoteid;
    public String quotecontent;

    //社区
    public String postid;
    public String plateid;
    public String platename;
    public String channelname;

    @Override
    public String toString() {
        return "ClassAndCommunityMessageBean{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", dataType=" + dataType +
                ", timelineid='" + timelineid + '\'' +
                ", nick='" + nick + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
