/*
 * Mirrors the push payload's nesting: the outer url and type, then Data with its own numeric type
 * and ids, and inside that a Detail holding the feed item, sender and community fields.
 */
package com.ralvodor.bean;

/** The customMsg of a class or community push: the link and the message it tells of. */
public class ClassAndCommunityMsgBean {
    public String url;
    public String type;
    public Data data;

    public static class Data {
        public int type;
        public String quoteid;
        public String postid;
        public long createdatetime;
        /**
         * A second data level; quoteid appears both here in Data and in Detail.
         */
        public Detail data;
    }

    public static class Detail {
        public String timelineid;
        public String content;
        public String photo;
        public String nick;
        public String floor;
        public String classname;
        public String memberid;
        public String mobile;
        public String roleid;
        public String style;
        public String replyid;
        public String quotecontent;
        public String classid;
        public String quoteid;
        public String plateid;
        public String platename;
        public String channelname;
    }
}
