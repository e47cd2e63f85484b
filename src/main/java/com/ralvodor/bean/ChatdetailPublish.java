/*
 * Carries one post waiting to be published, grouped into target-class fields, content with its
 * images or video, and community fields. It is passed as a Parcelable: the Parcel constructor and
 * writeToParcel handle all seventeen fields in the same order, with images as a typed list and the
 * video flag as one byte.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 一次待发布的班级动态（带图片或视频时由 PublishService 在后台上传发布），也存入发件箱。
 */
public class ChatdetailPublish implements Parcelable {
    //班级
    public String timelineid;
    public String checkinid;//发布到的签到id，多个以逗号分隔
    public String pCheckinid;//发布人的签到id
    public String classid;
    public String classname;
    public String schoolname;

    //内容
    public String pStyle;//动态类型
    public String pTitle;
    public String pContent;
    public String content;
    public String publishtype;
    public long pTempTimeid;//本地临时id（创建时间）
    /**
     * Starts empty, but after unparceling it holds whatever createTypedArrayList returns, which is
     * null if null was written.
     */
    public ArrayList<Image> images = new ArrayList<>();
    public boolean isHasSendVideo;
    public String sendVideoPath;

    //社区
    public String plate_id;
    public String community_tag;

    public ChatdetailPublish() {
    }

    @Override
    public String toString() {
        // Leaves out the class names, the video path and the community fields.
        return "ChatdetailPublish{" +
                "pTempTimeid=" + pTempTimeid +
                ", pStyle='" + pStyle + '\'' +
                ", checkinid='" + checkinid + '\'' +
                ", pContent='" + pContent + '\'' +
                ", images=" + images +
                ", isHasSendVideo=" + isHasSendVideo +
                '}';
    }

    protected ChatdetailPublish(Parcel in) {
        timelineid = in.readString();
        checkinid = in.readString();
        pCheckinid = in.readString();
        classid = in.readString();
        classname = in.readString();
        schoolname = in.readString();
        pStyle = in.readString();
        pTitle = in.readString();
        pContent = in.readString();
        content = in.readString();
        publishtype = in.readString();
        pTempTimeid = in.readLong();
        // Image.CREATOR must read exactly what Image writes through writeTypedList, or every field
        // after images is misread.
        images = in.createTypedArrayList(Image.CREATOR);
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        isHasSendVideo = in.readByte() != 0;
        sendVideoPath = in.readString();
        plate_id = in.readString();
        community_tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timelineid);
        dest.writeString(checkinid);
        dest.writeString(pCheckinid);
        dest.writeString(classid);
        dest.writeString(classname);
        dest.writeString(schoolname);
        dest.writeString(pStyle);
        dest.writeString(pTitle);
        dest.writeString(pContent);
        dest.writeString(content);
        dest.writeString(publishtype);
        dest.writeLong(pTempTimeid);
        dest.writeTypedList(images);
        dest.writeByte((byte) (isHasSendVideo ? 1 : 0));
        dest.writeString(sendVideoPath);
        dest.writeString(plate_id);
        dest.writeString(community_tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatdetailPublish> CREATOR = new Creator<ChatdetailPublish>() {
        @Override
        public ChatdetailPublish createFromParcel(Parcel in) {
            return new ChatdetailPublish(in);
        }

        @Override
        public ChatdetailPublish[] newArray(int size) {
            return new ChatdetailPublish[size];
        }
    };
}
