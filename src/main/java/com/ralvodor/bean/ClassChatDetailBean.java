/*
 * Carries a class post's details as an Android Parcelable, covering its ids, top flag, text, video
 * and like/reply lists. A detail page can hand it back to the list, or it can be passed along when
 * a video is opened. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two must be changed together.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 班级动态详情：详情页返回给列表的结果，以及打开视频时传递的视频信息。
 */
public class ClassChatDetailBean implements Parcelable {
    public String timelineid;
    public String checkinid;
    public String style;
    public String status;
    /**
     * Compared as a string, so only the exact values "1" and "0" mean anything here.
     */
    public String top;//"1"：置顶 "0"：未置顶
    public String content;
    public String unique_id;

    //视频
    public String video_url;
    public String video_thum;
    public String video_length;
    public String video_size;
    public String video_status;

    //点赞与回复
    public String liked;
    /**
     * Starts as an empty list so a bean built with the no-arg constructor can be added to without
     * a null check, but the Parcel constructor replaces it.
     */
    public ArrayList<ClassChatItemDataBean.LikeData> like = new ArrayList<>();
    public String reply_count;
    public ArrayList<ClassDetailMessageReplyBean> reply = new ArrayList<>();

    public ClassChatDetailBean() {
    }

    @Override
    public String toString() {
        return "ClassChatDetailBean{" +
                "timelineid='" + timelineid + '\'' +
                ", checkinid='" + checkinid + '\'' +
                ", style='" + style + '\'' +
                ", top='" + top + '\'' +
                ", video_url='" + video_url + '\'' +
                ", reply_count='" + reply_count + '\'' +
                '}';
    }

    /**
     * Must mirror writeToParcel field for field: inserting or reordering one read shifts every
     * later value into the wrong field.
     */
    protected ClassChatDetailBean(Parcel in) {
        timelineid = in.readString();
        checkinid = in.readString();
        style = in.readString();
        status = in.readString();
        top = in.readString();
        content = in.readString();
        unique_id = in.readString();
        video_url = in.readString();
        video_thum = in.readString();
        video_length = in.readString();
        video_size = in.readString();
        video_status = in.readString();
        liked = in.readString();
        // createTypedArrayList returns null when null was written, so after a round trip through a
        // Parcel like and reply may be null even though they start out empty.
        like = in.createTypedArrayList(ClassChatItemDataBean.LikeData.CREATOR);
        reply_count = in.readString();
        reply = in.createTypedArrayList(ClassDetailMessageReplyBean.CREATOR);
    }

    /**
     * Lists are written with writeTypedList, so each element's own writeToParcel runs in turn and
     * the element types must stay Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timelineid);
        dest.writeString(checkinid);
        dest.writeString(style);
        dest.writeString(status);
        dest.writeString(top);
        dest.writeString(content);
        dest.writeString(unique_id);
        dest.writeString(video_url);
        dest.writeString(video_thum);
        dest.writeString(video_length);
        dest.writeString(video_size);
        dest.writeString(video_status);
        dest.writeString(liked);
        dest.writeTypedList(like);
        dest.writeString(reply_count);
        dest.writeTypedList(reply);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Intent extras and Bundles to rebuild the bean through the protected Parcel
     * constructor.
     */
    public static final Creator<ClassChatDetailBean> CREATOR = new Creator<ClassChatDetailBean>() {
        @Override
        public ClassChatDetailBean createFromParcel(Parcel in) {
            return new ClassChatDetailBean(in);
        }

        @Override
        public ClassChatDetailBean[] newArray(int size) {
            return new ClassChatDetailBean[size];
        }
    };
}
