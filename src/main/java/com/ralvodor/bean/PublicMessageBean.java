/*
 * Holds one stored public-account message row, flattening the account message and its
 * template-card fields into plain columns; the card's keywords and the picture-and-text data stay
 * as JSON strings.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 推送来的公众号消息，保存在本地数据库（一行一条，id 为主键）。
 */
public class PublicMessageBean implements Serializable {
    public int id;//本地主键
    public String openId;//所属用户
    public int isRead;//1：未读 0：已读
    public String type;
    public String urlLink;

    //公众号
    public String cid;
    public String name;
    public String photo;
    public int dataType;//0：文字
    public String text;
    /**
     * Seconds, not milliseconds, so multiply by 1000 before building a java.util.Date from it.
     */
    public int createdatetime;//秒
    public String data;//图文内容（JSON）

    //模板消息
    public String head_image;
    public String head_text;
    public String url;
    public String tail_text;
    public String content;
    public String keywords;//关键字（JSON）
    public String image;
    public String text1;
    public String text2;

    @Override
    public String toString() {
        // Prints only identifying and text fields; the template-card fields are left out.
        return "PublicMessageBean{" +
                "id=" + id +
                ", cid='" + cid + '\'' +
                ", name='" + name + '\'' +
                ", dataType=" + dataType +
                ", text='" + text + '\'' +
                '}';
    }
}
