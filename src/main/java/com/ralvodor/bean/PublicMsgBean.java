package com.ralvodor.bean;

/**
 * The customMsg of a public-account push ("public" or "notify"): the link and the account's
 * message (type 0 plain text; mb a message card, dp its picture-and-text data, nt a notice).
 */
public class PublicMsgBean {
    public String url;
    public String type;
    public Data data;

    public static class Data {
        public String cid;
        public int type;
        public String name;
        public String photo;
        public int createdatetime;
        public String text;
        public Dp dp;
        public MpMbBean mb;
        public NtBean nt;
    }

    public static class Dp {
        public Object data;
    }

    /** A notice: its title and text. */
    public static class NtBean {
        public String title;
        public String content;
    }
}
