/*
 * Carries a community post's share text, link, pictures and optional video from the web page to
 * native screens, passed between components as a Parcel. The outer bean and its nested MyVideo
 * each write their fields in a fixed order and read them back in that same order. The outer bean
 * embeds the video as a nested Parcelable.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 社区帖子网页通过 JS 交给客户端的分享内容，以及帖子里的视频。
 */
public class JsCommunityParseBean implements Parcelable {
    public String share_id;//帖子id，新版为 "帖子id___版块id"
    public String share_title;
    public String share_content;
    public String share_url;
    public ArrayList<String> pics;//帖子图片
    public MyVideo video;

    public JsCommunityParseBean() {
    }

    /**
     * 帖子里的视频。
     */
    public static class MyVideo implements Parcelable {
        public String video_url;
        public String video_thum;
        public String video_length;
        public String video_status;

        public MyVideo() {
        }

        /**
         * Reads the four strings in exactly the order writeToParcel writes them; changing one
         * order without the other shifts every value into the wrong field.
         */
        protected MyVideo(Parcel in) {
            video_url = in.readString();
            video_thum = in.readString();
            video_length = in.readString();
            video_status = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(video_url);
            dest.writeString(video_thum);
            dest.writeString(video_length);
            dest.writeString(video_status);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MyVideo> CREATOR = new Creator<MyVideo>() {
            @Override
            public MyVideo createFromParcel(Parcel in) {
                return new MyVideo(in);
            }

            @Override
            public MyVideo[] newArray(int size) {
                return new MyVideo[size];
            }
        };
    }

    /**
     * Mirrors writeToParcel field by field. pics comes back as a new list, or null if null was
     * written. The video is read with MyVideo's class loader so its CREATOR can be found.
     */
    protected JsCommunityParseBean(Parcel in) {
        share_id = in.readString();
        share_title = in.readString();
        share_content = in.readString();
        share_url = in.readString();
        pics = in.createStringArrayList();
        video = in.readParcelable(MyVideo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(share_id);
        dest.writeString(share_title);
        dest.writeString(share_content);
        dest.writeString(share_url);
        dest.writeStringList(pics);
        // A null video is written as a null marker and reads back as null, so a post without a
        // video round-trips unchanged.
        dest.writeParcelable(video, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JsCommunityParseBean> CREATOR = new Creator<JsCommunityParseBean>() {
        @Override
        public JsCommunityParseBean createFromParcel(Parcel in) {
            return new JsCommunityParseBean(in);
        }

        @Override
        public JsCommunityParseBean[] newArray(int size) {
            return new JsCommunityParseBean[size];
        }
    };
}
