/*
 * Collects the pictures of a baby memory for a viewer that steps through them one at a time, and
 * passes them between screens as a Parcelable. videoMap links a cover address to its video info.
 * The Parcel constructor and writeToParcel keep one field order, and toString prints only the id,
 * pics and source fields.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.LifeListParseBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 宝宝成长记忆中的一组图片，逐张查看时使用。各列表与 pics 一一对应。
 */
public class BabyMemoryBean implements Parcelable {
    public String unique_id;
    /**
     * Adding a picture means appending to pics and to each of the four lists below together;
     * otherwise later indexes point at another picture's data.
     */
    public ArrayList<String> pics = new ArrayList<>();//图片地址
    public ArrayList<String> texts = new ArrayList<>();//每张图片的文字
    public ArrayList<String> ridList = new ArrayList<>();//每张图片的记忆id
    public ArrayList<String> rtidList = new ArrayList<>();//每张图片来自的动态id
    public ArrayList<String> rstyleList = new ArrayList<>();//每张图片来自的动态类型

    //来源动态
    public String rtid;
    public String rstyle;
    public String rtext;

    //视频封面地址 -> 视频信息
    public HashMap<String, LifeListParseBean.VideoInfo> videoMap = new HashMap<>();

    public BabyMemoryBean() {
    }

    @Override
    public String toString() {
        return "BabyMemoryBean{" +
                "unique_id='" + unique_id + '\'' +
                ", pics=" + pics +
                ", rtid='" + rtid + '\'' +
                ", rstyle='" + rstyle + '\'' +
                '}';
    }

    @SuppressWarnings("unchecked")
    protected BabyMemoryBean(Parcel in) {
        unique_id = in.readString();
        // createStringArrayList returns a new list that replaces the empty initial one, and a list
        // written as null reads back as null.
        pics = in.createStringArrayList();
        texts = in.createStringArrayList();
        ridList = in.createStringArrayList();
        rtidList = in.createStringArrayList();
        rstyleList = in.createStringArrayList();
        rtid = in.readString();
        rstyle = in.readString();
        rtext = in.readString();
        // The map goes through Java serialization, so VideoInfo must be Serializable or writing
        // the parcel fails.
        videoMap = (HashMap<String, LifeListParseBean.VideoInfo>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unique_id);
        dest.writeStringList(pics);
        dest.writeStringList(texts);
        dest.writeStringList(ridList);
        dest.writeStringList(rtidList);
        dest.writeStringList(rstyleList);
        dest.writeString(rtid);
        dest.writeString(rstyle);
        dest.writeString(rtext);
        dest.writeSerializable(videoMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BabyMemoryBean> CREATOR = new Creator<BabyMemoryBean>() {
        @Override
        public BabyMemoryBean createFromParcel(Parcel in) {
            return new BabyMemoryBean(in);
        }

        @Override
        public BabyMemoryBean[] newArray(int size) {
            return new BabyMemoryBean[size];
        }
    };
}
