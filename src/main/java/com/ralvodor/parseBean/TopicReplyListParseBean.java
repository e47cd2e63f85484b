/*
 * Holds the answers about a topic's replies: either a page of replies with the post they belong to
 * and paging totals, or the single reply just posted. Post is Serializable. Reply is Parcelable
 * and writes its ten fields in the same order its Parcel constructor reads them.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题的回复：一页回复列表（replies），或发表回复的结果（reply）。errcode 3041 表示被禁言。
 */
public class TopicReplyListParseBean extends BaseBean {
    public Post post;
    public ArrayList<Reply> replies;
    /**
     * Totals for paging: total_count replies spread over total_page pages.
     */
    public int total_count;
    public int total_page;
    public Reply reply;

    /**
     * 被回复的话题。
     */
    public static class Post implements Serializable {
        public String post_id;
        public String memberid;//作者
        public String title;
        public String video_thum;
    }

    /**
     * 一条回复。
     */
    public static class Reply implements Parcelable {
        public String replyid;
        public String post_id;
        public String memberid;
        public String nick;
        public String photo;
        public String content;
        public String pics;//回复图片
        /**
         * Carried through the Parcel as a long, placed between the strings and the two ints.
         */
        public long createdatetime;
        public int likeCount;
        public int isLike;//1：我已点赞

        public Reply() {
        }

        /**
         * Treats only the value 1 as liked; 0 or any other value counts as not liked.
         */
        public boolean isLike() {
            return isLike == 1;
        }

        /**
         * Reads the strings, then the long, then the two ints, in writeToParcel's order. A
         * mismatch would put values in the wrong fields or misread the buffer.
         */
        protected Reply(Parcel in) {
            replyid = in.readString();
            post_id = in.readString();
            memberid = in.readString();
            nick = in.readString();
            photo = in.readString();
            content = in.readString();
            pics = in.readString();
            createdatetime = in.readLong();
            likeCount = in.readInt();
            isLike = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(replyid);
            dest.writeString(post_id);
            dest.writeString(memberid);
            dest.writeString(nick);
            dest.writeString(photo);
            dest.writeString(content);
            dest.writeString(pics);
            dest.writeLong(createdatetime);
            dest.writeInt(likeCount);
            dest.writeInt(isLike);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Reply> CREATOR = new Creator<Reply>() {
            @Override
            public Reply createFromParcel(Parcel in) {
                return new Reply(in);
            }

            @Override
            public Reply[] newArray(int size) {
                return new Reply[size];
            }
        };

        /**
         * Prints only the ids and nick, leaving content and pictures out.
         */
        @Override
        public String toString() {
            return "Reply{replyid='" + replyid + "', post_id='" + post_id + "', nick='" + nick + "'}";
        }
    }
}
